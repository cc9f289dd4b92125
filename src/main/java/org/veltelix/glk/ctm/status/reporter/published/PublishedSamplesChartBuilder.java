/*
 * Declares the steps of making a published samples chart. Every step except build returns void, so
 * an implementation keeps the chart in progress between calls.
 */
package org.veltelix.glk.ctm.status.reporter.published;

/**
 * {@code PublishedSamplesChartBuilder} builds a {@link PublishedSamplesChart} step by step:
 * {@link #createNewPublishedSamplesChartInstance()} first, then the three parts, then
 * {@link #build()}.
 */
public interface PublishedSamplesChartBuilder {

	void createNewPublishedSamplesChartInstance();

	void buildXYDataSetGenerator();

	void buildChartGenerator();

	void buildChartWriter();

	PublishedSamplesChart build();
}
