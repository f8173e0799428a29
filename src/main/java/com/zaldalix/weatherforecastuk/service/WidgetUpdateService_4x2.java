/*
 * Runs the shared update job for 4x2 widgets: the base finds ids registered to WidgetReceiver_4X2
 * and passes them to a new 4x2 helper created on each call.
 */
package com.zaldalix.weatherforecastuk.service;

import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X2;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelperBase;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelper_4x2;

public class WidgetUpdateService_4x2 extends WidgetUpdateServiceBase {

    @Override
    protected String getWidgetReceiverClassName() {
        return WidgetReceiver_4X2.class.getName();
    }

    @Override
    protected WidgetUpdateServiceHelperBase getUpdateServiceHelper() {
        return new WidgetUpdateServiceHelper_4x2();
    }
}
