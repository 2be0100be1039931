// Plain stand-in for MPAndroidChart's PieChart (no release on the registry); only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private PieData data;

    public PieChart(Context context) {
        super(context);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }
}
