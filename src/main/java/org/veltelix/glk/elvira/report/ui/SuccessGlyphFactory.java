/*
 * Draws one success box of a tiling row. It asks the controller whether the success is the current
 * one and, if not, for the color of its rate.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Graphics2D;

import org.veltelix.glk.elvira.report.CoordinatedSuccess;

/**
 * Draws one success of a tiling row: a box filled with the color of its success rate (or the
 * selected-success color when it is the current success), outlined in black.
 */
public final class SuccessGlyphFactory {

    private SuccessGlyphFactory() {
    }

    public static void drawCoordinatedSuccessGlyph(Graphics2D g,
            SuccessCoverageReportController controller, CoordinatedSuccess success,
            int x, int y, int width, int height) {
        Color fill;
        if (success.equals(controller.getCurrentSuccess())) {
            fill = controller.getSelectedSuccessColor();
        } else {
            fill = controller.computeColorFor(success);
        }
        // The caller's color is put back afterwards, so drawing a glyph leaves the Graphics2D as
        // it found it.
        Color old = g.getColor();
        g.setColor(fill);
        g.fillRect(x, y, width, height);
        g.setColor(Color.black);
        // drawRect covers width+1 by height+1 pixels, so the outline reaches one pixel past the
        // fill on the right and bottom.
        g.drawRect(x, y, width, height);
        g.setColor(old);
    }
}
