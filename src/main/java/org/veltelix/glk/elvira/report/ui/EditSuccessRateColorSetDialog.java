/*
 * Dialog for editing success-rate color ranges and the default color in a table. It builds its
 * editable table model on the result of copy() on the set it is given. Only Apply Changes hands
 * that set to MasterController, which fires successColorRates to its listeners; Cancel hides the
 * dialog without publishing. The table gets Color and JButton renderers and editors, and the
 * remove-button editor shares the same model, so a click deletes a range from the set being
 * edited. Add Color Range appends a range from 0 to 0 in black for the user to adjust.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class EditSuccessRateColorSetDialog extends JDialog 
                                                        implements SuccessCoverageReportView{
    /**
     * Working set edited by the table model; it reaches MasterController only through
     * updateSuccessRateColorSet.
     */
    private SuccessRateColorSet successRateColorSet;
    private JTable keyTable;
    
    private JTable editTable;
    
    
    /**
     * Created in buildEditTable; the Add button's action reads it, so buildLayout must run before
     * any click.
     */
    private EditableSuccessRateColorSetTableModel model;
    public EditSuccessRateColorSetDialog(SuccessRateColorSet successRateColorSet) {
        this.successRateColorSet = successRateColorSet.copy();

        buildLayout();
        
        setTitle("Edit Success Rate Colors");
    }
    private void updateSuccessRateColorSet(){
        // Publishes the edited set as the new global set; MasterController fires successColorRates
        // unless this set equals the one it already holds.
        MasterController.getInstance().setSuccessRateColorSet(successRateColorSet);
    }

    private void buildLayout() {
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        
        

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        // Layout from top to bottom: the edit table, the Add button, then a row holding Apply and
        // Cancel.
        panel.add(buildEditTable());
        panel.add(buildAddButton());
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
        buttonPanel.add(buildApplyButton());
        buttonPanel.add(buildCancelButton());
        panel.add(buttonPanel);
        
        getContentPane().add(panel);
    }
    private JButton buildCancelButton() {
        JButton cancelButton = new JButton();
        cancelButton.setAction(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("hit cancel");
                // The hide is queued on the event thread and runs after this action handler
                // returns.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        EditSuccessRateColorSetDialog.this.dispose();
                        EditSuccessRateColorSetDialog.this.setVisible(false);
                    }
                    
                });
            }});
        cancelButton.setText("Cancel");
        return cancelButton;
    }
    private JButton buildAddButton() {
        JButton addButton = new JButton();
        addButton.setAction(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                SuccessRateColorRange newRange =  new SuccessRateColorRange(0,
                        0, Color.black);
                // addRow adds the range to the working set and refreshes the whole table.
                model.addRow(newRange);

            }
            
        });
        addButton.setText("Add Color Range");
        return addButton;
    }
    private Component buildApplyButton() {
        JButton applyButton = new JButton();
        applyButton.setAction(new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // The edited set is published before the dialog is hidden.
                EditSuccessRateColorSetDialog.this.updateSuccessRateColorSet();
                EditSuccessRateColorSetDialog.this.dispose();
                EditSuccessRateColorSetDialog.this.setVisible(false);

            }});
        applyButton.setText("Apply Changes");
        return applyButton;
    }
    private JScrollPane buildEditTable() {
        model = new 
            EditableSuccessRateColorSetTableModel(
                                                        successRateColorSet);
        editTable = new JTable(model);
        editTable.setDefaultEditor(Color.class,
                new ColorEditor());
        editTable.setDefaultRenderer(Color.class,
                new ColorRenderer());
        
        editTable.setDefaultRenderer(JButton.class,
                new ButtonRenderer());
        // The remove editor is given the same model so its button can delete ranges from the
        // working set.
        editTable.setDefaultEditor(JButton.class,
                new RemoveButtonEditor(model));
        
        Dimension size = editTable.getPreferredSize();
        
        JScrollPane scrollPane = new JScrollPane(editTable);
        // Height is the header height plus twice the table's preferred height: a 20-pixel header
        // and an 80-pixel table give 180 pixels. Width stays the table's preferred width.
        scrollPane.setPreferredSize(new Dimension(size.width, editTable.getTableHeader().getHeight() + (2*size.height)));
        
        return scrollPane;
    }
    private Component buildNonEditableTable() {
        
        SuccessRateColorSetTableModel keyModel= new 
        SuccessRateColorSetTableModel(
                                                    successRateColorSet);
        keyTable = new
        JTable(keyModel);
        keyTable.setRowSelectionAllowed(false);
        keyTable.setDefaultRenderer(Color.class,
                                    new ColorRenderer());
        return new JScrollPane(keyTable);
    }
    private void rebuildKeyTableModel(SuccessRateColorSet successRateColorSet){
        keyTable.setModel(new SuccessRateColorSetTableModel(successRateColorSet));
    }

    /**
     * Standalone entry point that opens the dialog on the current global color set.
     */
    public static void main(String[] args){
        EditSuccessRateColorSetDialog panel = new EditSuccessRateColorSetDialog(MasterController.getInstance().getSuccessRateColorSet());
        panel.pack();
        panel.setVisible(true);
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        
    }
    @Override
    public void dispose() {
        
        
    }

}
