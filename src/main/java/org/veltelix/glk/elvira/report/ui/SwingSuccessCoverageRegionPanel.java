/*
 * Shows the controller's current region as a titled box holding a read-only coordinate field above
 * a SuccessPanel. It listens to the controller only for the "region" property; each event replaces
 * the held region and fades the new text into the field. dispose unregisters from the controller
 * and disposes the inner success panel, so it must be called when the panel is dropped.
 */
package org.veltelix.glk.elvira.report.ui;

import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.veltelix.glk.elvira.report.CoordinatedSuccessRegion;

public class SwingSuccessCoverageRegionPanel extends JPanel implements SuccessCoverageReportView {
    private static final String BOUND_PROPERTY = "region";
    private static final String COORDINATES_HEADER = "coordinates :";
    private JLabel coordinateLabel;
    private JTextField coordinateField;
    private CoordinatedSuccessRegion region=null;
    private SuccessCoverageReportController controller;
    private SuccessPanel successPanel;
    /**
     * initialize must run before updateLabels, which writes into the field that initialize
     * creates. The region starts as null, so the field starts empty.
     */
    public SwingSuccessCoverageRegionPanel(String title, SuccessCoverageReportController controller) {
        this.controller=controller;
        controller.addPropertyChangeListener(BOUND_PROPERTY, this);
        initialize();
        updateLabels();
        buildLayout();
        setBorder(BorderFactory.createTitledBorder(title));
    }

    private void initialize() {
        coordinateLabel = new JLabel(COORDINATES_HEADER);
        coordinateField = new JTextField(10);
        coordinateField.setEditable(false);
        coordinateField.setName("coordinateField");
        // The inner panel shares this controller and is given the same "region" name.
        successPanel = new SuccessPanel(controller,"region");
    }

    /**
     * Formats the region as "[start , end]", for example "[100 , 250]", or as an empty string when
     * no region is held.
     */
    private void updateLabels() {
        String coords;
        if(region!=null){
            coords = "["+region.getStartCoordinate()+" , "+
            region.getEndCoordinate()+"]";
        }
        else{
            coords = "";
        }
        AnimationUtil.fadeAndSetText(coordinateField,
                coords);
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(buildCoordinateSubPanel());
        add(successPanel);
    }

    private JPanel buildCoordinateSubPanel() {

        return buildSubPanel(coordinateLabel,coordinateField);

    }

    private JPanel buildSubPanel(JLabel label, JTextField field) {
        JPanel panel = new JPanel();
        panel.add(label);
        panel.add(field);
        return panel;
    }

    public CoordinatedSuccessRegion getRegion() {
        return region;
    }

    /**
     * Events from the controller come through here, but it can also be called directly to show a
     * region.
     */
    public void setRegion(CoordinatedSuccessRegion region) {
        this.region = region;
        updateLabels();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(BOUND_PROPERTY.equals(evt.getPropertyName())){
            setRegion((CoordinatedSuccessRegion)evt.getNewValue());
        }
    }

    @Override
    public void dispose() {
        controller.removePropertyChangeListener(BOUND_PROPERTY,this);
       successPanel.dispose();
    }
}
