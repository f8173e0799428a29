/*
 * Binds the 1x1 widget to job id 999991, WidgetUpdateService_1x1 and the widget_1x1 layout; the id
 * must stay distinct from the other sizes.
 */
package com.zaldalix.weatherforecastuk.receiver;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateService_1x1;

public class WidgetReceiver_1X1 extends BaseWidgetReceiver {

    @Override
    public int getWidgetUpdateId() {
        return 999991;
    }

    @Override
    public Class<?> getUpdateServiceClass() {
        return WidgetUpdateService_1x1.class;
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.widget_1x1;
    }
}
