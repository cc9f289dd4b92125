/*
 * Single shared holder, reached through getInstance, of the display colors and the success-rate
 * color set. Each setter swaps its field and fires a PropertyChangeEvent named by the matching
 * constant, so views can register for one name or for all. No event fires when the old and new
 * values are equal and non-null. computeColorFor maps a Success, or a bare rate, to a color by
 * asking the current color set, so replacing the set through setSuccessRateColorSet changes every
 * later lookup.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import org.veltelix.glk.elvira.report.Success;

public class MasterController {
    /**
     * Property names used in fired events; listeners pass these to
     * addPropertyChangeListener(String, ...) to hear one property.
     */
    public static final String COVERAGE_FAILURE_COLOR ="coverageFailureColor";
    public static final String COVERAGE_SUCCESS_COLOR ="coverageSuccessColor";
    public static final String SELECTED_REGION_COLOR="selectedRegionColor";
    public static final String SELECTED_SUCCESS_COLOR="selectedSuccessColor";
    public static final String SUCCESS_COLOR_RATES="successColorRates";
    public static final String BACKGROUND_COLOR="backgroundColor";
    
    private Color coverageFailureColor = Color.red;
    private Color coverageSuccessColor = Color.green;
    private Color selectedRegionColor = Color.cyan;
    
    private Color selectedSuccessColor = Color.WHITE;
    private Color backgroundColor = Color.DARK_GRAY;

    /**
     * Backs every add, remove and fire call below; a listener added with a name hears only that
     * property, and one added without a name hears all.
     */
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private SuccessRateColorSet successRateColorSet;
    
    
    /**
     * Created eagerly when the class loads, so the constructor's default color set exists before
     * any caller can reach getInstance.
     */
    private static MasterController instance = new MasterController();


    public static MasterController getInstance() {
        return instance;
    }

    protected MasterController() {
        rebuildRateColorSet();
    }

    private void rebuildRateColorSet() {
        // Default set: one standalone color plus four ranges covering rates from .5 to 1, each
        // given by two bounds and a color, such as .9 to 1 and .8 to .9.
        successRateColorSet=SuccessRateColorSet.buildSuccessRateColorSet(new Color(225,153,204),
                Arrays.asList(new SuccessRateColorRange(.9f, 1, new Color(204,255,204)),
                                new SuccessRateColorRange(.8f, .9f, new Color(153,204,255)),
                                new SuccessRateColorRange(.65f, .8f, new Color(255,255,153)),
                                new SuccessRateColorRange(.5f, .65f, new Color(255,204,153))
                                ));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener l) {
        pcs.addPropertyChangeListener(propertyName, l);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return pcs.getPropertyChangeListeners();
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String propertyName,
            PropertyChangeListener l) {
        pcs.removePropertyChangeListener(propertyName, l);
    }
    

    public Color getCoverageSuccessColor() {
        return coverageSuccessColor;
    }

    public Color getCoverageFailureColor() {
        return coverageFailureColor;
    }
    
    
    
    /**
     * Reads the success rate and delegates, so both overloads resolve colors the same way.
     */
    public Color computeColorFor(Success success) {
        float rate = success.getSuccessRate();
        return computeColorFor(rate);
    }

    /**
     * Uses whichever set is current at call time.
     */
    public Color computeColorFor(float rate) {
        return successRateColorSet.getColorFor(rate);
    }

    public void setCoverageFailureColor(Color coverageFailureColor) {
        Color oldCoverageFailureColor = this.coverageFailureColor;
        this.coverageFailureColor = coverageFailureColor;
    	pcs.firePropertyChange(COVERAGE_FAILURE_COLOR,
    			oldCoverageFailureColor,coverageFailureColor);
    }

    public void setCoverageSuccessColor(Color coverageSuccessColor) {
        Color oldCoverageSuccessColor = this.coverageSuccessColor;
        this.coverageSuccessColor = coverageSuccessColor;
    	pcs.firePropertyChange(COVERAGE_SUCCESS_COLOR,
    			oldCoverageSuccessColor,coverageSuccessColor);
    }

    public Color getSelectedRegionColor() {
        return selectedRegionColor;
    }

    public void setSelectedRegionColor(Color selectedRegionColor) {
        Color oldSelectedRegionColor = this.selectedRegionColor;
        this.selectedRegionColor = selectedRegionColor;
    	pcs.firePropertyChange(SELECTED_REGION_COLOR,
    			oldSelectedRegionColor,selectedRegionColor);
    }

    public Color getSelectedSuccessColor() {
        return selectedSuccessColor;
    }

    public void setSelectedSuccessColor(Color selectedSuccessColor) {
        Color oldSelectedSuccessColor = this.selectedSuccessColor;
        this.selectedSuccessColor = selectedSuccessColor;
    	pcs.firePropertyChange(SELECTED_SUCCESS_COLOR,
    			oldSelectedSuccessColor,selectedSuccessColor);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        Color oldBackgroundColor = this.backgroundColor;
        this.backgroundColor = backgroundColor;
    	pcs.firePropertyChange(BACKGROUND_COLOR,
    			oldBackgroundColor,backgroundColor);
    }

    /**
     * Returns the held set itself, so callers that edit it change lookups without any event
     * firing.
     */
    public SuccessRateColorSet getSuccessRateColorSet() {
        return successRateColorSet;
    }
    
    /**
     * Listeners of successColorRates, such as AmpliconSuccessTableModel, refresh on this event;
     * passing the set already held fires nothing.
     */
    public void setSuccessRateColorSet(SuccessRateColorSet successRateColorSet) {
        SuccessRateColorSet oldSuccessRateColorSet = this.successRateColorSet;
        this.successRateColorSet = successRateColorSet;
        pcs.firePropertyChange(SUCCESS_COLOR_RATES,
                oldSuccessRateColorSet,successRateColorSet);
       
    }

    

   
}
