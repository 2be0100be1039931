// Plain stand-in for MPAndroidChart's BarData (no release on the registry); only what this app calls.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    private float barWidth = 0.85f;

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /** Moves the i-th entry of every set side by side into the i-th group, groups starting at fromX. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int sets = getDataSetCount();
        float groupWidth = sets * (barWidth + barSpace) + groupSpace;
        for (int j = 0; j < sets; j++) {
            BarDataSet set = getDataSetByIndex(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float inicio = fromX + i * groupWidth + groupSpace / 2f + j * (barWidth + barSpace);
                set.getEntryForIndex(i).setX(inicio + barSpace / 2f + barWidth / 2f);
            }
        }
    }
}
