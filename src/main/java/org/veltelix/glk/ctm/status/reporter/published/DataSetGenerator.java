package org.veltelix.glk.ctm.status.reporter.published;

import org.jfree.data.xy.XYDataset;

/**
 * {@code DataSetGenerator} can generate a {@link XYDataset}
 * from implementation specific source data.
 */
public interface DataSetGenerator {
	/**
	 * Generate a dataset from the implementation
	 * specific source data.
	 * @return the new {@link XYDataset}; will not be null.
	 */
	XYDataset generateDataset();
}
