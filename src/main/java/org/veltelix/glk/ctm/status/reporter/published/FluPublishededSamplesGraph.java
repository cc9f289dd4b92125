/*
 * Command-line entry point that builds a flu published-samples chart through the builder and then
 * runs it. The dataset generator counts the data, the chart generator draws the time series, and
 * the chart writer saves the PNG and its image-map include file under the five given paths.
 */
package org.veltelix.glk.ctm.status.reporter.published;

import java.io.IOException;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;

public class FluPublishededSamplesGraph {

	public static void main(String[] args) throws IOException {
		if(args.length !=5){
			throw new IllegalArgumentException("must have 5 arguments, to specify:root path, path to image file, imagefile name, pathto map file and mapfile name");
		}
		String root = args[0];
		String pathToImageFile = args[1];
		String imageFileName = args[2];
		String pathToMapFile = args[3];
		String mapFileName = args[4];
		PublishedSamplesChartBuilder builder = new FluPublishedSamplesChartBuilder(root,pathToImageFile, imageFileName, pathToMapFile, mapFileName);
		// This call must come first, because the build steps call setters on the instance it
		// creates and would otherwise hit a null field.
		builder.createNewPublishedSamplesChartInstance();
		builder.buildXYDataSetGenerator();
		builder.buildChartGenerator();
		builder.buildChartWriter();
		PublishedSamplesChart publishedSamplesChart = builder.build();
		XYDataset dataset = publishedSamplesChart.getDatasetGenerator().generateDataset();
		JFreeChart chart = publishedSamplesChart.getChartGenerator().generateChart(dataset);
		publishedSamplesChart.getChartWriter().writeChart(chart);
	}

}
