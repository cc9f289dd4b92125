/*
 * Adapts a SuccessRateColorSet to a read-only three-column Swing table of begin, end and color.
 * Row 0 always shows the set's default color, with the text "Default" in both text columns, and
 * each later row shows one color range. Range bounds are turned into strings, while the color
 * column is typed as Color so a table can pick a color-aware renderer.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

public class SuccessRateColorSetTableModel extends AbstractTableModel{
private static String[] COLUMN_NAMES= new String[]{"Begin", "End", "Color"};
@SuppressWarnings("unchecked")
private static Class[] COLUMN_CLASSES = new Class[]{String.class,String.class,Color.class};
SuccessRateColorSet successRateColorSet;

public SuccessRateColorSetTableModel(SuccessRateColorSet successRateColorSet) {

	this.successRateColorSet = successRateColorSet;
}

@Override
public int getColumnCount() {

	return COLUMN_NAMES.length;
}

@Override
public int getRowCount() {
	
	return successRateColorSet.size();
}

@Override
public Object getValueAt(int rowIndex, int columnIndex) {
	if(rowIndex ==0){
		switch(columnIndex){
		case 2: return successRateColorSet.getDefaultColor();
		default: return "Default";
		}
	}
	// Row 0 is taken by the default, so row 1 reads range 0, row 2 reads range 1, and so on.
	SuccessRateColorRange range = successRateColorSet.get(rowIndex-1);
	switch(columnIndex){
	case 0: return ""+range.getStart();
	case 1: return ""+range.getEnd();
	case 2: return range.getColor();
	default:
		return null;
	}
}
@SuppressWarnings("unchecked")
@Override
public Class<?> getColumnClass(int columnIndex) {
	return COLUMN_CLASSES[columnIndex];
}

@Override
public String getColumnName(int column) {
	return COLUMN_NAMES[column];
}

@Override
public boolean isCellEditable(int rowIndex, int columnIndex) {
	return false;
}
	
}
