/*
 * Ties the shared widget update flow to 1x1 widgets: the base helper looks up only configs stored
 * with this size's id and passes each one it finds to the updater made here.
 */
package com.zaldalix.weatherforecastuk.service.helper;

import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdaterBase;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdater_1x1;

public class WidgetUpdateServiceHelper_1x1 extends WidgetUpdateServiceHelperBase {

    @Override
    protected WidgetUpdaterBase getWidgetUpdater(WidgetConfig config, WidgetUpdateServiceBase callingService) {
        // One new updater is built for each found config, with the service that must hear when it
        // finishes.
        return new WidgetUpdater_1x1(config, callingService);
    }

    @Override
    protected WidgetSize getWidgetSize() {
        return WidgetSize.ONE_BY_ONE;
    }
}
