/*
 * Opens the dialog via its main method, finds the showing instance among all windows and checks
 * its title, colour table and cell renderer.
 */
package org.veltelix.glk.elvira.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display (run under Xvfb, e.g. xvfb-run mvn -B test); skipped when headless.
 */
public class EditSuccessRateColorSetDialogTest {

    @Test
    public void mainOpensTheDialogOnTheDefaultColorSet() throws Exception {
        // Creating any window throws HeadlessException without a display, so the test is skipped
        // instead of failing.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                EditSuccessRateColorSetDialog.main(new String[0]);
            }
        });
        // A one-element array lets the anonymous Runnable hand the dialog back, since it can only
        // capture final locals.
        final EditSuccessRateColorSetDialog[] found = new EditSuccessRateColorSetDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof EditSuccessRateColorSetDialog && w.isShowing()) {
                        found[0] = (EditSuccessRateColorSetDialog) w;
                    }
                }
            }
        });
        EditSuccessRateColorSetDialog dialog = found[0];
        assertNotNull(dialog);
        try {
            assertEquals("Edit Success Rate Colors", dialog.getTitle());
            JTable table = findTable(dialog.getContentPane());
            // the default colour row plus MasterController's four ranges, each with a remove button
            assertEquals(5, table.getRowCount());
            // Row 1 is the first range after the default-colour row; its threshold is held as the
            // string 0.9.
            assertEquals("0.9", table.getValueAt(1, 0));
            assertEquals(new Color(204, 255, 204), table.getValueAt(1, 2));
            // The renderer must paint the cell's Color as its background, not just hold it as the
            // value.
            assertTrue(table.getCellRenderer(1, 2).getTableCellRendererComponent(
                    table, table.getValueAt(1, 2), false, false, 1, 2).getBackground()
                    .equals(new Color(204, 255, 204)));
        } finally {
            // Hiding the dialog in finally keeps a failed assertion from leaving a visible window
            // for later tests.
            dialog.setVisible(false);
        }
    }

    /**
     * Depth-first search for the first JTable; null when there is none, and the test then fails on
     * a NullPointerException.
     */
    private static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable t = findTable((Container) child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
