package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's ComponentBase: the text colour shared by a chart's axes and legend.
 * The app only ever turns components off that the stand-in does not draw, so setEnabled keeps
 * nothing.
 */
public abstract class ComponentBase {
    protected int textColor = Color.DKGRAY;

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
