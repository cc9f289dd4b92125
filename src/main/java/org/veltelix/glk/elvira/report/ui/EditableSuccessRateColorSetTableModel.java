/*
 * Editable table model over a success-rate color set that adds a trailing remove-button column
 * after the columns of SuccessRateColorSetTableModel. Table row 0 edits the set's default color,
 * and each later row edits range rowIndex-1. That is why the remove column shows a button on every
 * row but 0, and why removeRow takes a range index and reports table row rowIndex+1 as deleted. An
 * edit to a range takes it out of the set, changes one field, puts it back, and then refreshes the
 * whole table.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;

import javax.swing.JButton;

public class EditableSuccessRateColorSetTableModel extends
                                                            SuccessRateColorSetTableModel {

    

    public EditableSuccessRateColorSetTableModel(
            SuccessRateColorSet successRateColorSet) {
        super(successRateColorSet);
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessRateColorSetTableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return super.getColumnCount()+1;
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessRateColorSetTableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(isRemoveColumn(columnIndex)){
            return super.getValueAt(rowIndex, columnIndex);
        }
        else if(rowIndex != 0){
            // A new button is built on each call; RemoveButtonEditor only checks whether the value
            // is null.
            return new JButton("remove");
        }
        else{
            return null;
        }
        
    }

    // true for every column except the trailing remove-button column
    private boolean isRemoveColumn(int columnIndex) {
        return columnIndex != getColumnCount()-1;
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessRateColorSetTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(isRemoveColumn(columnIndex)){
            return super.getColumnClass(columnIndex);
        }
        else{
            return JButton.class;
        }
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessRateColorSetTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        if(isRemoveColumn(column)){
            return super.getColumnName(column);
        }
        else{
            return "";
        }
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessRateColorSetTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable, including row 0's remove cell, where RemoveButtonEditor shows a
        // blank button.
        return true;
    }
    
    /**
     * rowIndex is a range index: RemoveButtonEditor passes the table row minus one, so table row 3
     * removes range 2 and reports row 3 as deleted.
     */
    public void removeRow(int rowIndex) {
        
        SuccessRateColorRange successRateColorRange = successRateColorSet.get(rowIndex);
        successRateColorSet.remove(successRateColorRange);
        fireTableRowsDeleted(rowIndex+1, rowIndex+1);
        
    }

    public void addRow(SuccessRateColorRange newRange) {
        successRateColorSet.add(newRange);
        fireTableDataChanged();
        
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessRateColorSetTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // On row 0 only column 2, the default color, takes an edit; the other columns there only
        // trigger the refresh.
        if(rowIndex == 0){
            if(columnIndex == 2){
                
                successRateColorSet.setDefaultColor((Color) value);
            }
        }
        else{
            if(columnIndex ==3){
                //remove button column.
                return;
            }
            // The range is removed before the change and re-added in finally, so the set never
            // holds it mid-change and gets it back even when parsing fails.
            SuccessRateColorRange successRateColorRange = successRateColorSet.get(rowIndex-1);
            successRateColorSet.remove(successRateColorRange);
            try {
            switch(columnIndex){
                // Text such as 0.75 becomes start 0.75f. Text that is not a number throws
                // NumberFormatException; the unchanged range is re-added and no refresh fires.
                case 0 : successRateColorRange.setStart(Float.parseFloat((String) value));
                break;
                case 1: successRateColorRange.setEnd(Float.parseFloat( ( String) value));
                break;
                case 2: successRateColorRange.setColor((Color) value);
                break;
                
            }
            } finally {
                successRateColorSet.add(successRateColorRange);
            }
        }
        
        fireTableDataChanged();
    }
    
    
    

}
