package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarData: the data sets one bar chart draws.
 */
public class BarData {
    private final List<IBarDataSet> dataSets;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    /** Turns the value text above each bar on or off for every data set. */
    public void setDrawValues(boolean enabled) {
        for (IBarDataSet set : dataSets)
            set.setDrawValues(enabled);
    }
}
