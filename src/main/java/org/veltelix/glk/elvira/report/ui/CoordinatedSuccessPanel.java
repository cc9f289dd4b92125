/*
 * Panel showing a coordinated success's start and end coordinates under an embedded SuccessPanel
 * that follows the same controller property. The property name passed to the constructor is both
 * the one this panel listens to and the one handed to the inner panel, so the two change together.
 * Each event for that property, or a direct setCurrentSuccess call, replaces the held success and
 * rewrites the read-only coordinates field. dispose unregisters this panel and disposes the inner
 * panel.
 */
package org.veltelix.glk.elvira.report.ui;

import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.veltelix.glk.elvira.report.CoordinatedSuccess;

public class CoordinatedSuccessPanel extends JPanel implements SuccessCoverageReportView {


    private static final String COORDINATES_HEADER = "coordinates :";
    private JLabel coordinateLabel;
    private JTextField coordinateField;
    /**
     * Null until the first event or setter call; null shows an empty coordinates field.
     */
    private CoordinatedSuccess currentSuccess;
    private SuccessPanel successPanel;
    private String boundProperty;
    private SuccessCoverageReportController controller;

    
    public CoordinatedSuccessPanel(String title, SuccessCoverageReportController controller,
            String boundProperty) {
        this.controller =controller;
        this.boundProperty = boundProperty;
        controller.addPropertyChangeListener(boundProperty, this);
        
        
        // initialize must come before updateLabels and buildLayout, which read the field and inner
        // panel it creates.
        initialize();
        updateLabels();
        buildLayout();
        setBorder(BorderFactory.createTitledBorder(title));
    }

    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessCoverageReportView#dispose()
     */
    @Override
    public void dispose() {
        controller.removePropertyChangeListener(boundProperty, this);
        successPanel.dispose();
        
    }
    /* (non-Javadoc)
     * @see org.veltelix.glk.elvira.report.ui.SuccessCoverageReportView#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(boundProperty.equals(evt.getPropertyName())){
            // The new value must be a CoordinatedSuccess or null; anything else throws
            // ClassCastException.
            this.setCurrentSuccess((CoordinatedSuccess) evt.getNewValue());
        }

    }

    private void initialize() {
        coordinateLabel = new JLabel(COORDINATES_HEADER);
        coordinateField = new JTextField(10);
        coordinateField.setEditable(false);
        coordinateField.setName("coordinateField");
        
        successPanel =new  SuccessPanel(controller,boundProperty);
        

    }

    private void updateLabels() {
        String coords;
        if (currentSuccess != null) {
            // For start 120 and end 480 this gives the text [120 , 480].
            coords = "[" + currentSuccess.getStartCoordinate() + " , "
                    + currentSuccess.getEndCoordinate() + "]";
        } else {
            coords = "";
        }
        AnimationUtil.fadeAndSetText(coordinateField, coords);
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        
        // The inner success panel sits above the coordinates row.
        add(successPanel);
        add(buildCoordinateSubPanel());

    }

    private JPanel buildCoordinateSubPanel() {
        return buildSubPanel(coordinateLabel, coordinateField);
    }

    private JPanel buildSubPanel(JLabel label, JTextField field){
        JPanel panel = new JPanel();
        panel.add(label);
        panel.add(field);
        return panel;
    }

    public void setCurrentSuccess(CoordinatedSuccess success) {
        this.currentSuccess = success;
        updateLabels();
    }

}
