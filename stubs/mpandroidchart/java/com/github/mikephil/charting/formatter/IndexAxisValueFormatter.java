// Plain stand-in for MPAndroidChart's IndexAxisValueFormatter (no release on the registry); only what this app calls.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }
}
