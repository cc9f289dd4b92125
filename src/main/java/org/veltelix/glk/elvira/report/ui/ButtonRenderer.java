/*
 * Lets a table show JButton values as the buttons themselves, with one blank label for any other
 * value.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell whose value is a JButton as that button; a null value shows as an empty cell.
 */
public class ButtonRenderer implements TableCellRenderer {
    /**
     * Shared by every non-button cell, null ones included, since it is never changed.
     */
    private final JLabel empty = new JLabel();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof JButton) {
            return (JButton) value;
        }
        return empty;
    }
}
