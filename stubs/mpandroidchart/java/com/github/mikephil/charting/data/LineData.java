// Plain stand-in for MPAndroidChart's LineData (no release on the registry); only what this app calls.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
