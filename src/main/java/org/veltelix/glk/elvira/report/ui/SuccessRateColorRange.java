/*
 * Pairs a closed range of success rates with a color and tells whether a rate falls inside that
 * range. All three values can change after construction.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;

/**
 * A color for the success rates from start to end, both inclusive.
 */
public class SuccessRateColorRange {
    private float start;
    private float end;
    private Color color;

    public SuccessRateColorRange(float start, float end, Color color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean intersects(float rate) {
        // Both ends count: for 0.5 to 0.75, rate 0.75 matches and 0.76 does not. When start is
        // above end, no rate matches.
        return rate >= start && rate <= end;
    }
}
