/*
 * A report view both listens for controller property changes and can be disposed.
 */
package org.veltelix.glk.elvira.report.ui;

import java.beans.PropertyChangeListener;

public interface SuccessCoverageReportView extends PropertyChangeListener,Disposable{

}
