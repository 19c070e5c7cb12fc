// Stand-in for MPAndroidChart (not served by any registry; a renderer): it keeps what the
// screens give it, so the numbers they compute can be read back, and draws no chart.
package com.github.mikephil.charting.utils;

/** The chart's drawing area; handed to value formatters. */
public class ViewPortHandler {
}
