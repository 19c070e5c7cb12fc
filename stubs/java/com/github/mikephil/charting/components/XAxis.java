// Stand-in for MPAndroidChart (not served by any registry; a renderer): it keeps what the
// screens give it, so the numbers they compute can be read back, and draws no chart.
package com.github.mikephil.charting.components;

/** The axis of the bars' x positions. */
public class XAxis extends AxisBase {
    private float labelRotationAngle;

    public void setLabelRotationAngle(float angle) {
        this.labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    /** Rendering only. */
    public void setPosition(XAxisPosition position) {
    }

    public enum XAxisPosition {
        /**
         * Only TOP exists here; MPAndroidChart's enum has more positions, such as BOTTOM.
         */
        TOP
    }
}
