/*
 * Holds the selection state of one success coverage report and the two images drawn from its
 * model, and tells views about changes through property change events. It listens to the
 * MasterController. Selection color changes from the master are passed on to its own listeners.
 * Other color changes rebuild images through SuccessImageUtil, which reads the model and the
 * colors back through this controller. The color getters and setters only forward to the master,
 * so the palette lives there. Call dispose when the report closes to detach from the master.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.CoordinatedSuccess;
import org.veltelix.glk.elvira.report.CoordinatedSuccessRegion;
import org.veltelix.glk.elvira.report.Success;

public class SuccessCoverageReportController implements PropertyChangeListener, Disposable{
	private SuccessCoverageReportModel model;
	
	private CoordinatedSuccessRegion currentRegion;
	private CoordinatedSuccess currentSuccess;
	/**
	 * Both images stay null when no GraphicsConfiguration is given, because SuccessImageUtil
	 * returns null in that case.
	 */
	private BufferedImage successCoverageMapImage = null;
	private BufferedImage tilingImage = null;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private MasterController master;
	private GraphicsConfiguration graphicsConfiguration;
	
	public SuccessCoverageReportController(MasterController master,GraphicsConfiguration graphicsConfiguration, SuccessCoverageReportModel model) {
		this.model = model;
		this.master = master;
		this.graphicsConfiguration = graphicsConfiguration;
		master.addPropertyChangeListener(this);
		// Must come after the fields are assigned, since SuccessImageUtil calls back into getModel
		// and the master's color getters while building the images.
		rebuildImages();
	}
	/**
	 * @return the model
	 */
	public SuccessCoverageReportModel getModel() {
		return model;
	}
	/**
	 * @return the currentRegion
	 */
	public CoordinatedSuccessRegion getCurrentRegion() {
		return currentRegion;
	}
	/**
	 * @param currentRegion the currentRegion to set
	 */
	public void setCurrentRegion(CoordinatedSuccessRegion currentRegion) {
		
		CoordinatedSuccessRegion previousRegion = this.currentRegion;
		this.currentRegion = currentRegion;
		
		// PropertyChangeSupport skips the event when old and new are equal and non-null, so
		// selecting the same region again notifies no one.
		pcs.firePropertyChange("region", previousRegion, currentRegion);
		
	}
	/**
	 * @param listener
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
	/**
	 * @param propertyName
	 * @param l
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener l) {
		pcs.addPropertyChangeListener(propertyName, l);
	}
	/**
	 * @see java.beans.PropertyChangeSupport#getPropertyChangeListeners()
	 */
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return pcs.getPropertyChangeListeners();
	}
	/**
	 * @param l
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}
	/**
	 * @param propertyName
	 * @param l
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener l) {
		pcs.removePropertyChangeListener(propertyName, l);
	}
	/**
	 * @param currentSuccess the currentSuccess to set
	 */
	public void setCurrentSuccess(CoordinatedSuccess currentSuccess) {
		CoordinatedSuccess previousSuccess = this.currentSuccess;
		this.currentSuccess = currentSuccess;
		pcs.firePropertyChange("currentSuccess", previousSuccess, currentSuccess);
		// The forward and reverse events pass null as the old value, so they fire whenever the new
		// value is not null. A null selection fires null to clear panels bound to these names. A
		// CoordinatedSuccess that is not an AmpliconSuccess fires neither, and those panels keep
		// their previous values.
		if(currentSuccess==null){		
			pcs.firePropertyChange("forwardSuccess", null, null);
			pcs.firePropertyChange("reverseSuccess", null, null);
		}else if(currentSuccess instanceof AmpliconSuccess){
			AmpliconSuccess ampliconSuccess = (AmpliconSuccess)currentSuccess;
			pcs.firePropertyChange("forwardSuccess", null, ampliconSuccess.getForwardSuccess());
			pcs.firePropertyChange("reverseSuccess", null, ampliconSuccess.getReverseSuccess());
		}
	}
	/**
	 * @return the currentSuccess
	 */
	public CoordinatedSuccess getCurrentSuccess() {
		return currentSuccess;
	}
	/**
	 * Setting any color here changes it on the master, which reports back through propertyChange.
	 * That call either re-fires the event or rebuilds the images that depend on the color.
	 */
	public Color getCoverageSuccessColor() {
		return master.getCoverageSuccessColor();
	}
	public Color getCoverageFailureColor() {
		return master.getCoverageFailureColor();
	}
	public Color computeColorFor(Success success){
		return master.computeColorFor(success);
	}
	public Color computeColorFor(float rate) {
		return master.computeColorFor(rate);
	}
	public void setCoverageFailureColor(Color coverageFailureColor) {
		master.setCoverageFailureColor(coverageFailureColor);
	}
	public void setCoverageSuccessColor(Color coverageSuccessColor) {
		master.setCoverageSuccessColor(coverageSuccessColor);
	}
	public Color getSelectedRegionColor() {
		return master.getSelectedRegionColor();
	}
	public void setSelectedRegionColor(Color selectedRegionColor) {
		master.setSelectedRegionColor(selectedRegionColor);
	}
	public Color getSelectedSuccessColor() {
		return master.getSelectedSuccessColor();
	}
	public void setSelectedSuccessColor(Color selectedSuccessColor) {
		master.setSelectedSuccessColor(selectedSuccessColor);
	}
	public BufferedImage getSuccessCoverageMapImage() {
		return successCoverageMapImage;
	}
	/**
	 * Fires only when the new image differs from the old one. Listeners get both images in the
	 * event.
	 */
	public void setSuccessCoverageMapImage(BufferedImage successCoverageMapImage) {
		BufferedImage previousMapImage = this.successCoverageMapImage;
		this.successCoverageMapImage = successCoverageMapImage;
		pcs.firePropertyChange("successCoverageMapImage", previousMapImage, successCoverageMapImage);
	}
	public BufferedImage getTilingImage() {
		return tilingImage;
	}
	public void setTilingImage(BufferedImage tilingImage) {
		BufferedImage previousTilingImage = this.tilingImage;
		this.tilingImage = tilingImage;
		pcs.firePropertyChange("tilingImage", previousTilingImage, tilingImage);
	}
	public Color getBackgroundColor() {
		return master.getBackgroundColor();
	}
	public void setBackgroundColor(Color backgroundColor) {
		master.setBackgroundColor(backgroundColor);
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Selection colors do not appear in either image, so the master's event is re-fired
		// unchanged and nothing is redrawn.
		if(propertyName.equals("selectedRegionColor") || propertyName.equals("selectedSuccessColor")){
			pcs.firePropertyChange(evt);
		}
		// Coverage colors rebuild only the coverage map, success color rates rebuild only the
		// tiling, and the background color rebuilds both. Any other property changes no image.
		if(propertyName.equals("coverageSuccessColor") || propertyName.equals("coverageFailureColor")){
			setSuccessCoverageMapImage(SuccessImageUtil.createCoverageMapImage(graphicsConfiguration,this));
		}else if(propertyName.equals("successColorRates")){
			setTilingImage(SuccessImageUtil.createTilingImage(graphicsConfiguration,this));
		}else if(propertyName.equals("backgroundColor")){
			//rebuild both images
			rebuildImages();
		}
	}
	private void rebuildImages() {
		// Sets the fields directly instead of through the setters, so no per-image events fire.
		// Instead there is one "images" event whose non-null new value always differs from null,
		// and listeners must re-read both getters.
		successCoverageMapImage = SuccessImageUtil.createCoverageMapImage(graphicsConfiguration,this);
		tilingImage = SuccessImageUtil.createTilingImage(graphicsConfiguration,this);
		pcs.firePropertyChange("images", null, new Integer(1));
	}
	@Override
	public void dispose() {
		// Without this the master keeps a reference to this controller and keeps rebuilding its
		// images after the report is gone.
		master.removePropertyChangeListener(this);
		
	}
	

}
