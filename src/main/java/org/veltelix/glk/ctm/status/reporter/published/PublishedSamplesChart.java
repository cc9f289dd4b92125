/*
 * Holds no logic. Each getter returns null until its setter is called, and nothing checks that all
 * three parts are present. A builder fills the parts; code that draws the chart reads them back
 * and chains them: data from the dataset generator, a chart from the chart generator, output
 * through the chart writer.
 */
package org.veltelix.glk.ctm.status.reporter.published;

/**
 * {@code PublishedSamplesChart} holds the three parts that make the published samples chart:
 * where the data comes from, how the chart is drawn and where it is written.
 */
public class PublishedSamplesChart {
	private DataSetGenerator datasetGenerator;
	private ChartGenerator chartGenerator;
	private ChartWriter chartWriter;

	public DataSetGenerator getDatasetGenerator() {
		return datasetGenerator;
	}

	public void setDatasetGenerator(DataSetGenerator datasetGenerator) {
		this.datasetGenerator = datasetGenerator;
	}

	public ChartGenerator getChartGenerator() {
		return chartGenerator;
	}

	public void setChartGenerator(ChartGenerator chartGenerator) {
		this.chartGenerator = chartGenerator;
	}

	public ChartWriter getChartWriter() {
		return chartWriter;
	}

	public void setChartWriter(ChartWriter chartWriter) {
		this.chartWriter = chartWriter;
	}
}
