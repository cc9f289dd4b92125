package org.veltelix.glk.ctm.status.reporter.published;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * {@code AbstractTimeSeriesChartGenerator} is an {@link ChartGenerator}
 * That can generate charts from {@link XYDataset}s 
 * which are created using {@code TimeSeries}s.
 *
 */
public abstract  class AbstractTimeSeriesChartGenerator implements ChartGenerator{
	/**
	 * Possible Colors for non Total sample.
	 */
	private static final Color[] NON_TOTAL_COLORS = new Color[]{Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, new Color(139, 69, 19)};

	/**
	 *{@inheritDoc} 
	 */
	@Override
	public JFreeChart generateChart(XYDataset xydataset) {
		/*
		 * Generates the chart with settings 
		 * as if we are interested in making a nice png image
		 * that will look nice at 520x400
		 */
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				createTitle(),
				createXAxisLabel(), 
				createYAxisLabel(), 
				xydataset,
				true,
				true, 
				true);
		// The white chart background, together with the white plot background and gridlines set
		// below, is meant to give a plain PNG at about 520x400.
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = chart.getXYPlot();

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// A null generator from createURLGenerator() leaves every point without a link.
		renderer.setURLGenerator(createURLGenerator());
		renderer.setBaseShapesVisible(false);
		// The last series is treated as the Total series and painted black, so dataset generators
		// must add their total series last.
		int numberOfSeries = xydataset.getSeriesCount();
		//Make the total data set black
		renderer.setSeriesPaint(numberOfSeries-1,Color.black);
		//give all but total series (the last one) one of our non total colors
		for(int i=0; i<numberOfSeries-1 && i<NON_TOTAL_COLORS.length ; i++){
			// Only the first five non-total series get a fixed colour; any further series keep the
			// renderer's default paint.
			renderer.setSeriesPaint(i, NON_TOTAL_COLORS[i]);
		}
		//make the lines a bit thicker
		renderer.setBaseStroke(new BasicStroke(4.0f));

		plot.setRenderer(renderer);
		plot.getDomainAxis().setVerticalTickLabels(true);
		plot.setForegroundAlpha(1.0f);
		
		plot.setBackgroundPaint(Color.white);
	    // Gridlines are painted the same white as the plot background, so they do not show.
	    plot.setDomainGridlinePaint(Color.white);
	    plot.setRangeGridlinePaint(Color.white);
		return chart;
	}
	/**
	 * Create the {@link StandardXYURLGenerator} to create
	 * urls for certain points on the graph.
	 * This implementation returns null, so any extending classes
	 * that do not need to make any urls can just use this default
	 * implementation.
	 * @return the {@link StandardXYURLGenerator}; may return null
	 * if no {@link StandardXYURLGenerator} should be associated with 
	 * the chart.
	 */
	protected StandardXYURLGenerator createURLGenerator(){
		return null;
	}
	/**
	 * Create the String Value for the Y Axis's Label.
	 * The label will be used by the ChartGenerator
	 * when constructing the {@link JFreeChart} object.
	 * @return the name of the Y axis; can not be null.
	 */
	protected abstract String createYAxisLabel();
	/**
	 * Create the String Value for the X Axis's Label.
	 * The label will be used by the ChartGenerator
	 * when constructing the {@link JFreeChart} object.
	 * @return the name of the X axis; can not be null.
	 */
	protected abstract String createXAxisLabel();
	/**
	 * Create the String Value for the charts Title.
	 * The Title will be used by the ChartGenerator
	 * when constructing the {@link JFreeChart} object.
	 * @return the name of the chart; can not be null.
	 */
	protected abstract String createTitle();
}
