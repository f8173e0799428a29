/*
 * Runs the shared update job for 4x1 widgets: the base finds ids registered to WidgetReceiver_4X1
 * and passes them to a new 4x1 helper created on each call.
 */
package com.zaldalix.weatherforecastuk.service;

import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X1;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelperBase;
import com.zaldalix.weatherforecastuk.service.helper.WidgetUpdateServiceHelper_4x1;

public class WidgetUpdateService_4x1 extends WidgetUpdateServiceBase {

    @Override
    protected String getWidgetReceiverClassName() {
        return WidgetReceiver_4X1.class.getName();
    }

    @Override
    protected WidgetUpdateServiceHelperBase getUpdateServiceHelper() {
        return new WidgetUpdateServiceHelper_4x1();
    }
}
