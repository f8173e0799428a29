/*
 * Binds the 4x1 widget to job id 999993, WidgetUpdateService_4x1 and the widget_4x1 layout; the id
 * must stay distinct from the other sizes.
 */
package com.zaldalix.weatherforecastuk.receiver;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateService_4x1;

public class WidgetReceiver_4X1 extends BaseWidgetReceiver {

    @Override
    public int getWidgetUpdateId() {
        return 999993;
    }

    @Override
    public Class<?> getUpdateServiceClass() {
        return WidgetUpdateService_4x1.class;
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.widget_4x1;
    }
}
