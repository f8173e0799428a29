/*
 * A read-only view of one weather warning: its id, version, headline, impact, level, likelihood
 * and types.
 */
package com.zaldalix.weatherforecastuk.model;

import java.util.List;

public interface I_WeatherWarning {
    float getVersion();

    String getWarningHeadline();

    String getWarningId();

    WarningImpact getWarningImpact();

    WarningLevel getWarningLevel();

    WarningLikelihood getWarningLikelihood();

    List<WarningType> getWarningTypes();
}
