/*
 * Ties the shared widget update flow to 4x2 widgets: the base helper finds configs stored with
 * this size's id, then creates one of these updaters for each.
 */
package com.zaldalix.weatherforecastuk.service.helper;

import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdaterBase;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdater_4x2;

public class WidgetUpdateServiceHelper_4x2 extends WidgetUpdateServiceHelperBase
{
    @Override
    protected WidgetUpdaterBase getWidgetUpdater(WidgetConfig config, WidgetUpdateServiceBase callingService)
    {
        return new WidgetUpdater_4x2(config, callingService);
    }

    @Override
    protected WidgetSize getWidgetSize() {
        // A widget id with no config of this size counts as done without an update.
        return WidgetSize.FOUR_BY_TWO;
    }
}
