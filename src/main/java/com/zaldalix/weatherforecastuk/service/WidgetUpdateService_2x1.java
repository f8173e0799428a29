/*
 * Runs the shared update job for 2x1 widgets: the base finds ids registered to WidgetReceiver_2X1
 * and passes them to a new 2x1 helper created on each call.
 */
package com.zaldalix.weatherforecastuk.service;

import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_2X1;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelperBase;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelper_2x1;

public class WidgetUpdateService_2x1 extends WidgetUpdateServiceBase {

    @Override
    protected String getWidgetReceiverClassName() {
        return WidgetReceiver_2X1.class.getName();
    }

    @Override
    protected WidgetUpdateServiceHelperBase getUpdateServiceHelper() {
        return new WidgetUpdateServiceHelper_2x1();
    }
}
