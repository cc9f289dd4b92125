/*
 * A report view that scrolls in a Swing viewport and has a settable zoom factor and current x
 * position.
 */
package org.veltelix.glk.elvira.report.ui;

import javax.swing.Scrollable;

public interface SuccessCoverageReportZoomableView extends SuccessCoverageReportView, Scrollable{
	
	void setZoom(float zoom);
	
	void setCurrentX(int x);

	float getZoom();
}
