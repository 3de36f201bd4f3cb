/*
 * Stand-in for MPAndroidChart's IPieDataSet: what the pie chart reads from a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet {
    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    /** Colour of slice {@code index}; the colour list repeats when shorter than the entries. */
    int getColor(int index);

    String getLabel();

    /** Gap between slices, in dp. */
    float getSliceSpace();

    /** How far a highlighted slice moves out, in dp. */
    float getSelectionShift();

    boolean isDrawValuesEnabled();
}
