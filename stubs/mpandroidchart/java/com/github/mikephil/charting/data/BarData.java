// Plain stand-in for MPAndroidChart's BarData (no release on the registry); only what this app calls.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
