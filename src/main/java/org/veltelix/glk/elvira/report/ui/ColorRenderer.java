/*
 * Paints Color table cells as swatches by reusing one opaque label, with a tooltip giving the RGB
 * values.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Color cell as a swatch of that color.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

    public ColorRenderer() {
        // A JLabel is transparent by default, so without this its background would not be painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Color color = (Color) value;
        setBackground(color);
        if (color != null) {
            // For example, pure red shows RGB 255, 0, 0.
            setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        }
        return this;
    }
}
