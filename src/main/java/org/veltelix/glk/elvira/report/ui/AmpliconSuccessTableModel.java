/*
 * Table model with one row per AmpliconSuccess found in the controller's success tiling: its
 * description, forward and reverse success, and the amplicon success itself as the total column.
 * The constructor collects the rows once by walking the tiling row by row and keeping only
 * AmpliconSuccess entries, so later tiling changes are not picked up. The model listens to both
 * the report controller and MasterController, but only a successColorRates change triggers a full
 * table refresh, so every cell is redrawn after the rate colors change. dispose removes both
 * registrations.
 */
package org.veltelix.glk.elvira.report.ui;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.CoordinatedSuccess;
import org.veltelix.glk.elvira.report.CoordinatedTilingRow;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.SuccessTiling;

public class AmpliconSuccessTableModel extends AbstractTableModel implements SuccessCoverageReportView {
    private String[] columnNames = { "Name",
                                     "Forward Success Rate",
                                     "Reverse Success Rate",
                                     "Total Success Rate"};
    private Class[] classes = {String.class,
                                Success.class,
                                Success.class,
                                Success.class};

    /**
     * Rows follow tiling order: tiling rows in iteration order, and within a row the order in
     * which its successes iterate.
     */
    private List<AmpliconSuccess> amplicons;

    private SuccessCoverageReportController controller;

    public AmpliconSuccessTableModel(SuccessCoverageReportController controller) {
        this.controller = controller;

        amplicons = buildAmpliconSuccessList(controller.getModel().getSuccessTiling());
        // Registered for every controller property, though propertyChange ignores all but
        // successColorRates.
        controller.addPropertyChangeListener(this);
        MasterController.getInstance().addPropertyChangeListener(MasterController.SUCCESS_COLOR_RATES,this);
    }

    private List<AmpliconSuccess> buildAmpliconSuccessList(SuccessTiling tiling){
        List<AmpliconSuccess> model = new ArrayList<AmpliconSuccess>();
        // Coordinated successes that are not amplicons are skipped, so the row count can be
        // smaller than the number of tiling entries.
        for(CoordinatedTilingRow<CoordinatedSuccess> row : tiling){
            for(CoordinatedSuccess success : row){
                if(success instanceof AmpliconSuccess){
                    model.add((AmpliconSuccess) success);
                }
            }
        }
        return model;
    }


    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return classes[columnIndex];
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessCoverageReportView#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(MasterController.SUCCESS_COLOR_RATES.equals(evt.getPropertyName())){
            fireTableDataChanged();
        }

    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessCoverageReportView#dispose()
     */
    @Override
    public void dispose() {
        controller.removePropertyChangeListener(this);
        MasterController.getInstance().removePropertyChangeListener(MasterController.SUCCESS_COLOR_RATES,this);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return amplicons.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AmpliconSuccess ampliconSuccess = amplicons.get(rowIndex);
        switch(columnIndex){
            case 0 :
                return ampliconSuccess.getDescription();
            case 1 :
                return ampliconSuccess.getForwardSuccess();
            case 2 :
                return ampliconSuccess.getReverseSuccess();
            case 3:
                // The total column returns the whole AmpliconSuccess rather than a rate, matching
                // the Success class declared for column 3.
                return ampliconSuccess;
            default:
                return null;
        }
    }

    /**
     * Takes a model index, not a view index; an out-of-range value throws
     * IndexOutOfBoundsException from the list.
     */
    public AmpliconSuccess getAmpliconSuccess(int modelIndex) {
        return amplicons.get(modelIndex);
    }

    /**
     * Uses List.indexOf, so it returns the first match under equals and -1 for an amplicon not
     * collected at construction.
     */
    public int getModelIndexFor(AmpliconSuccess success){
        return amplicons.indexOf(success);
    }

}
