// Stand-in for MPAndroidChart (not served by any registry; a renderer): it keeps what the
// screens give it, so the numbers they compute can be read back, and draws no chart.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its labels come from the value formatter. */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        // With no formatter set this stub gives null, unlike MPAndroidChart, which makes a default
        // formatter.
        return valueFormatter;
    }

    /** Rendering only. */
    public void setAxisMinimum(float axisMinimum) {
    }

    /** Rendering only. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** Rendering only. */
    public void setGranularityEnabled(boolean enabled) {
    }
}
