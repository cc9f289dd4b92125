package org.veltelix.glk.ctm.status.reporter.published;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;

/**
 * {@code ChartGenerator} can generate a {@link JFreeChart}
 * from a given {@link XYDataset}.
 *
 */
public interface ChartGenerator {
	/**
	 * Generate a new chart from the {@link XYDataset}.
	 * @param xydataset the dataset to generate from; can not be null.
	 * @return the new {@link JFreeChart} object; will not be null.
	 */
	JFreeChart generateChart(XYDataset xydataset);
}
