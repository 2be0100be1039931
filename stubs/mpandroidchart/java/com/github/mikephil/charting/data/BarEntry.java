// Plain stand-in for MPAndroidChart's BarEntry (no release on the registry); only what this app calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
