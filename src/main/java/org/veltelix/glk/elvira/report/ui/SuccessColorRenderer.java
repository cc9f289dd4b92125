/*
 * Renders a Success table cell as its success rate in percent with two decimals, a tooltip of
 * successes over attempts, and a background from the shared MasterController color mapping, or the
 * table's selection color when the row is selected.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.veltelix.glk.elvira.report.Success;

public class SuccessColorRenderer extends JLabel implements TableCellRenderer{

	public SuccessColorRenderer(){
		super();
		setOpaque(true); // need this to show background colors
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The one label is reused for every cell and nothing is reset, so a value that is not a
		// Success keeps the text, color and tooltip of the cell painted before it.
		if(value instanceof Success){
			Success success = (Success)value;
			setText(String.format("%.2f",success.getSuccessRate()*100f));
			if(isSelected){
				setBackground(table.getSelectionBackground());
			}else{
				Color color = MasterController.getInstance().computeColorFor(success);
				setBackground(color);
			}
			setToolTipText("Success Rate = "+success.getSuccessCount()+" / " + success.getAttemptCount());
		}
		return this;
	}

}
