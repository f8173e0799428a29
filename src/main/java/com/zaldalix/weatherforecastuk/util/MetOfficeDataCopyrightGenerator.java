package com.zaldalix.weatherforecastuk.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class MetOfficeDataCopyrightGenerator {
    private static final String COPYRIGHT = "©";
    public static final int COPYRIGHT_ID = 1234;

    private MetOfficeDataCopyrightGenerator() {}
    /**
     * The year is read at call time, so the credit text always shows the current year.
     */
    public static View generateCreditToMetOffice(Context context) {
        TextView copyright = new TextView(context);
        copyright.setText("All data " + COPYRIGHT + " Crown copyright " + Calendar.getInstance().get(Calendar.YEAR) + ", the Met Office");
        copyright.setGravity(Gravity.CENTER);
        copyright.setTextColor(Color.BLACK);
        copyright.setPadding(5, 3, 5, 5);
        // A fixed id lets callers find or position this view within a layout.
        copyright.setId(COPYRIGHT_ID);
        // This is a size in sp. The padding above is in pixels.
        copyright.setTextSize(9);

        return copyright;
    }

}
