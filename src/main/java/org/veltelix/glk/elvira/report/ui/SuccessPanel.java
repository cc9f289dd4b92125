/*
 * Shows one Success as four read-only fields: rate in percent, success count, attempt count and
 * average quality. The panel follows a single named property of a SuccessCoverageReportController,
 * for example forwardSuccess or reverseSuccess. Each change of that property replaces the shown
 * Success and rewrites all fields through AnimationUtil.fadeAndSetText, and a null value blanks
 * them. The constructor registers the panel with the controller, so dispose must be called to
 * unregister it.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.veltelix.glk.elvira.report.Success;

public class SuccessPanel extends JPanel implements SuccessCoverageReportView
{
	private static final String ATTEMPTS_HEADER = "# attempts : ";
	private static final String SUCCESSES_HEADER = "# successes : ";
	private static final String SUCCESS_RATE_HEADER = "success rate :";
	private static final String AVG_QUALITY_HEADER ="average quality :";
	private static final String EMPTY_STRING="";
	//Labels ****************
	private JLabel rateLabel;
	private JLabel successLabel;
	private JLabel attemptsLabel;
	private JLabel avgQualityLabel;
	
	//Fields **********************
	private JTextField rateField;
	private JTextField successField;
	private JTextField attemptsField;
	private JTextField avgQualityField;

	private Success currentSuccess;

	/**
	 * The listener is registered under this name, and propertyChange checks the name again before
	 * acting.
	 */
	private String boundProperty;

	private SuccessCoverageReportController controller;
	
	public SuccessPanel(SuccessCoverageReportController controller,String boundProperty)
	{
		this.controller = controller;
		this.boundProperty = boundProperty;

		controller.addPropertyChangeListener(boundProperty,this);
		// initialize must come before updateLabels, which writes to the fields, and before
		// buildLayout, which adds them. No Success is set yet, so every field starts empty.
		initialize();
		updateLabels();

		buildLayout();
	}
	public void dispose(){
		controller.removePropertyChangeListener(boundProperty,this);
	}
	public SuccessPanel(String title, SuccessCoverageReportController controller,String boundProperty) {
		this(controller,boundProperty);
		setBorder(BorderFactory.createTitledBorder(title));
	}
	public void propertyChange(PropertyChangeEvent evt) {
		if(boundProperty.equals(evt.getPropertyName())){
			// A new value that is neither a Success nor null throws ClassCastException here.
			setCurrentSuccess((Success) evt.getNewValue());
		}
	}

	private void initialize() {
		rateLabel = new JLabel(SUCCESS_RATE_HEADER);
		successLabel = new JLabel(SUCCESSES_HEADER);
		attemptsLabel = new JLabel(ATTEMPTS_HEADER);
		avgQualityLabel = new JLabel(AVG_QUALITY_HEADER);

		rateField = new JTextField(10);
		rateField.setEditable(false);
		rateField.setName("rateField");

		successField = new JTextField(10);
		successField.setEditable(false);
		successField.setName("successField");

		attemptsField = new JTextField(10);
		attemptsField.setEditable(false);
		attemptsField.setName("attemptsField");

		avgQualityField = new JTextField(4);
		avgQualityField.setEditable(false);
		avgQualityField.setName("avgQualityField");
	}

	private void updateLabels() {
		String rate;
		String successes;
		String attemtps;
		String avgQuality;

		if(currentSuccess != null)
		{
			// The doubled percent sign prints a literal one, so a rate of 0.873 shows as "87.30
			// %".
			rate = String.format("%.2f %%",currentSuccess.getSuccessRate()*100f);
			successes = ""+currentSuccess.getSuccessCount();
			attemtps = ""+currentSuccess.getAttemptCount(); 
			// A missing average quality shows " ? " rather than a number.
			avgQuality = currentSuccess.getAvgQuality()==null ? " ? " : String.format("%.2f",currentSuccess.getAvgQuality()); 
		}
		else
		{
			rate = EMPTY_STRING;
			successes = EMPTY_STRING;
			attemtps = EMPTY_STRING; 
			avgQuality = EMPTY_STRING;
		}

		// All four fields are rewritten on every update, even when a value has not changed.
		AnimationUtil.fadeAndSetText(rateField,rate);
		AnimationUtil.fadeAndSetText(successField,successes);
		AnimationUtil.fadeAndSetText(attemptsField,attemtps);
		AnimationUtil.fadeAndSetText(avgQualityField,avgQuality);

	}

	private void buildLayout() {
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		//TODO for now pack the left justify things
		add(buildRateSubPanel());
		add(buildSuccessSubPanel());
		add(buildAttemptsSubPanel());
		add(buildAvgQualitySubPanel());
	}

	private Component buildAvgQualitySubPanel() {
		return buildSubPanel(avgQualityLabel, avgQualityField);
	}

	private JPanel buildSuccessSubPanel() {
		return buildSubPanel(successLabel,successField);
	}

	private JPanel buildAttemptsSubPanel() {
		return buildSubPanel(attemptsLabel,attemptsField);
	}

	private JPanel buildSubPanel(JLabel label, JTextField field) {
		// A new JPanel uses FlowLayout, so the label and field sit side by side, and these rows
		// stack down the panel's vertical BoxLayout.
		JPanel panel = new JPanel();
		panel.add(label);
		panel.add(field);
		return panel;
	}

	private JPanel buildRateSubPanel() {
		return buildSubPanel(rateLabel,rateField);
	}
	/**
	 * Also lets callers set a Success directly without the controller, with the same refresh an
	 * event would cause.
	 */
	public void setCurrentSuccess(Success success) {
		this.currentSuccess = success;	
		updateLabels();
	}
}
