/*
 * Stand-in for MPAndroidChart's PieDataSet: the slice values with their colours and styling.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Slice gap and selection shift are kept in dp here, whereas MPAndroidChart converts both to
 * pixels when they are set.
 */
public class PieDataSet implements IPieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0f;
    private float selectionShift = 18f;
    private boolean drawValues = true;

    public PieDataSet(List<PieEntry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<PieEntry>() : yVals;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = Math.max(0f, Math.min(spaceDp, 20f));
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public List<PieEntry> getValues() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    @Override public int getEntryCount() { return entries.size(); }
    @Override public PieEntry getEntryForIndex(int index) { return entries.get(index); }
    @Override public int getColor(int index) { return colors.get(index % colors.size()); }
    @Override public String getLabel() { return label; }
    @Override public float getSliceSpace() { return sliceSpace; }
    @Override public float getSelectionShift() { return selectionShift; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
}
