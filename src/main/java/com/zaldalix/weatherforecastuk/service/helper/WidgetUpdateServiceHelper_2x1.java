/*
 * Ties the shared widget update flow to 2x1 widgets: the base helper queries only configs whose
 * stored size id matches the one returned here, then updates each found config.
 */
package com.zaldalix.weatherforecastuk.service.helper;

import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdaterBase;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdater_2x1;

public class WidgetUpdateServiceHelper_2x1 extends WidgetUpdateServiceHelperBase
{
    @Override
    protected WidgetUpdaterBase getWidgetUpdater(WidgetConfig config, WidgetUpdateServiceBase callingService)
    {
        // A fresh 2x1 updater is made per config, carrying the calling service so completion can
        // be reported.
        return new WidgetUpdater_2x1(config, callingService);
    }

    @Override
    protected WidgetSize getWidgetSize() {
        return WidgetSize.TWO_BY_ONE;
    }
}
