// Stand-in for MPAndroidChart (not served by any registry; a renderer): it keeps what the
// screens give it, so the numbers they compute can be read back, and draws no chart.
package com.github.mikephil.charting.components;

/** A value axis, left or right. */
public class YAxis extends AxisBase {
}
