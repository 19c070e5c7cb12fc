// Stand-in for MPAndroidChart (not served by any registry; a renderer): it keeps what the
// screens give it, so the numbers they compute can be read back, and draws no chart.
package com.github.mikephil.charting.components;

/** A part of the chart that can be switched off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
