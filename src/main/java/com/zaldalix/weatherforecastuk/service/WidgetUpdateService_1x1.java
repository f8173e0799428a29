/*
 * Runs the shared update job for 1x1 widgets: the base finds ids registered to WidgetReceiver_1X1
 * and passes them to a new 1x1 helper created on each call.
 */
package com.zaldalix.weatherforecastuk.service;

import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_1X1;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelperBase;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelper_1x1;

public class WidgetUpdateService_1x1 extends WidgetUpdateServiceBase {

    @Override
    protected String getWidgetReceiverClassName() {
        return WidgetReceiver_1X1.class.getName();
    }

    @Override
    protected WidgetUpdateServiceHelperBase getUpdateServiceHelper() {
        return new WidgetUpdateServiceHelper_1x1();
    }
}
