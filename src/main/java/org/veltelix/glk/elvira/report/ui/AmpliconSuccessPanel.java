/*
 * Shows one amplicon's description above three success panels: a total panel that also shows
 * coordinates, plus forward and reverse panels, each bound to its own controller property. This
 * panel and the total panel both listen for currentSuccess. When it changes, this panel takes the
 * first amplicon of the new AmpliconSuccess and rewrites the read-only name field, or clears it on
 * null. The constructor must run initialize before updateLabels and buildLayout, since both read
 * the label and field it creates. dispose tears down the three child panels and then removes this
 * panel from the controller.
 */
package org.veltelix.glk.elvira.report.ui;

import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.report.AmpliconSuccess;

public class AmpliconSuccessPanel extends JPanel implements SuccessCoverageReportView {
    private static final String BOUND_PROPERTY = "currentSuccess";
    CoordinatedSuccessPanel totalSuccessPanel;
    SuccessPanel forwardSuccessPanel;
    SuccessPanel reverseSuccessPanel;


    private static final String NAME_HEADER = "name : ";
    private JLabel nameLabel;
    private JTextField nameField;

    private SuccessCoverageReportController controller;

    /**
     * Amplicon whose description is shown. It is null until the first currentSuccess event and
     * after a null one, and null shows an empty name.
     */
    AmpliconExtent amplicon;

    public AmpliconSuccessPanel(String title, SuccessCoverageReportController controller) {
        totalSuccessPanel = new CoordinatedSuccessPanel("total",
                                                        controller,
                                                        "currentSuccess");


        forwardSuccessPanel =
                        new SuccessPanel("forward",controller, "forwardSuccess");


        reverseSuccessPanel =
                        new SuccessPanel("reverse",controller,"reverseSuccess");

        controller.addPropertyChangeListener(BOUND_PROPERTY,this);
        this.controller = controller;
        initialize();
        updateLabels();
        buildLayout();
        setBorder(BorderFactory.createTitledBorder(title));
    }

    private void updateLabels() {
        String nameText;
        if(amplicon != null){
            nameText = amplicon.getDescription();
        }
        else{
            nameText ="";
        }

        AnimationUtil.fadeAndSetText(nameField,nameText);
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(buildSubPanel(nameLabel,nameField));
        add(buildSuccessPanels());

    }

    private JPanel buildSubPanel(JLabel label, JTextField field){
        JPanel panel = new JPanel();
        panel.add(label);
        panel.add(field);
        return panel;
    }

    private JPanel buildSuccessPanels(){
        JPanel successPanels = new JPanel();
        successPanels.setLayout(new BoxLayout(successPanels,BoxLayout.X_AXIS));
        successPanels.add(totalSuccessPanel);
        successPanels.add(forwardSuccessPanel);
        successPanels.add(reverseSuccessPanel);
        return successPanels;
    }

    private void initialize() {
        nameLabel = new JLabel(NAME_HEADER);
        nameField = new JTextField(40);
        nameField.setEditable(false);
        nameField.setName("nameField");

    }

    @Override
    public void dispose() {
        totalSuccessPanel.dispose();
        forwardSuccessPanel.dispose();
        reverseSuccessPanel.dispose();
        controller.removePropertyChangeListener(BOUND_PROPERTY,this);
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(BOUND_PROPERTY.equals(evt.getPropertyName())){
            AmpliconSuccess success = (AmpliconSuccess) evt.getNewValue();
            if(success ==null){
                amplicon =null;
            }
            else {
                // Only the first amplicon is shown; an empty amplicon list makes get(0) throw
                // IndexOutOfBoundsException.
                amplicon = success.getAmplicons().get(0);
            }
            updateLabels();
        }
    }
}
