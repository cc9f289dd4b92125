/*
 * Cell editor for the remove column: a non-null cell value shows a shared remove button, and a
 * null one shows a blank button that does nothing. Clicking remove deletes range adjustedRow from
 * the model and stops editing.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class RemoveButtonEditor extends AbstractCellEditor
	implements TableCellEditor, ActionListener {
	    JButton currentButton;
	    JButton removeButton;
	    /**
	     * Shared blank button for row 0, where the model gives no remove value.
	     */
	    JButton nullButton = new JButton("");
	    private static final String EMPTY = "";
        private static final String REMOVE = "remove";
	    String currentText;
	    /**
	     * Range index of the cell last edited; set only for non-null cells and read when remove is
	     * clicked.
	     */
	    private int adjustedRow;
        private EditableSuccessRateColorSetTableModel model;

	    
	    public RemoveButtonEditor(EditableSuccessRateColorSetTableModel model) {
	        this.model = model;
	        buildRemoveButton();
            
        }

        

	    private void buildRemoveButton() {
	        removeButton = new JButton();
            removeButton.setText(REMOVE);
            removeButton.setActionCommand(REMOVE);
	        removeButton.addActionListener(this);
        }

        /**
         * Returns remove or the empty string; the model's setValueAt ignores the remove column on
         * range rows.
         */
        public Object getCellEditorValue() {
	        return currentText;
	    }
	        
	    

	    //Handles events from the remove button.
	    public void actionPerformed(ActionEvent e) {
	        // Only the remove button carries this command; the blank button has no listener.
	        if(REMOVE.equals(e.getActionCommand())) {
	            model.removeRow(adjustedRow);

	            fireEditingStopped(); //Make the renderer reappear.

	        }
	        
	    }
	    
	    //Row 0 holds the default color and has no remove button, so range rows are offset by one.
	    public Component getTableCellEditorComponent(JTable table,
	                                                 Object value,
	                                                 boolean isSelected,
	                                                 int row,
	                                                 int column) {
	        if(value != null){
	            adjustedRow= row-1;
	            currentText = REMOVE;
	            return removeButton;
	        }
	        else{
	            currentText = EMPTY;
	            return nullButton;
	        }
	        
	    }

        
	}
