/*
 * Edits Color table cells through a button. The table hands in the cell's color, which the button
 * shows. A click opens a modal chooser seeded with that color, and stopping the edit makes the
 * table read the chosen color back.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell: the cell shows as a button in its color, and clicking it opens a color
 * chooser.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private final JButton button;
    private Color currentColor;

    public ColorEditor() {
        button = new JButton();
        // Without the border the button reads as a plain color swatch.
        button.setBorderPainted(false);
        button.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color chosen = JColorChooser.showDialog(button, "Pick a Color", currentColor);
        if (chosen != null) {
            currentColor = chosen;
        }
        // Runs on cancel too, so the table writes back the unchanged color.
        fireEditingStopped();
    }

    @Override
    public Object getCellEditorValue() {
        return currentColor;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        currentColor = (Color) value;
        button.setBackground(currentColor);
        return button;
    }
}
