/*
 * Stand-in for MPAndroidChart's Description (chart caption). The app only switches it off; the
 * stand-in chart draws no caption text.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
