/*
 * A stand-in for MPAndroidChart's BarEntry (the chart library is not served by the registry):
 * one bar's value at an x index. Only what Graph_updated and the BarChart stand-in use.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float val;
    private final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
