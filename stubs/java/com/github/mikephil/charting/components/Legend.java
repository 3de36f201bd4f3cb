/*
 * Stand-in for MPAndroidChart's Legend. The app only switches it off; the stand-in chart draws no
 * legend.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
