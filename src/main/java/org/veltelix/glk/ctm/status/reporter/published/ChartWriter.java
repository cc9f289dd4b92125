package org.veltelix.glk.ctm.status.reporter.published;

import java.io.IOException;

import org.jfree.chart.JFreeChart;

/**
 * {@code ChartWriter} writes a {@link JFreeChart} to wherever the implementation puts it.
 */
public interface ChartWriter {
	/**
	 * Write the given chart.
	 * @param chart the chart to write; can not be null.
	 * @throws IOException if the chart could not be written.
	 */
	void writeChart(JFreeChart chart) throws IOException;
}
