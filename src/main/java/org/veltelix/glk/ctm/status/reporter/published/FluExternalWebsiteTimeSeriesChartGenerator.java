package org.veltelix.glk.ctm.status.reporter.published;

import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.xy.XYDataset;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * {@code FluExternalWebsiteTimeSeriesChartGenerator}
 * is an extension of {@link AbstractTimeSeriesChartGenerator}
 * that is specialized to generate changes that will be placed within 
 * pages on the external website. Currently contains the hard-coded 
 * info of what various pages names and thus pages that each set of data 
 * leads to.
 */
public class FluExternalWebsiteTimeSeriesChartGenerator extends AbstractTimeSeriesChartGenerator {
	/**
	 * These match the only two type names that the dataset generator produces for flu type.
	 */
	private static final String FLU_A ="A";
	private static final String FLU_B ="B";
	private static final DateTimeFormatter TITLE_DATE_FORMATTER = ISODateTimeFormat.date();
	/**
	 * This generator assigns URLs to the different data series
	 * so that clicking on the graph will take you to the given pages.
	 *<ul>
	 * <li>Flu A series -> /projects/msc/influenza/infl_a_virus/index.shtml
	 * <li>Flu B series -> /projects/msc/influenza/infl_b_virus/index.shtml
	 * <li>Swiv series ->  /projects/msc/influenza/soiv/index.shtml
	 *   </ul>
	 * @return a pre-configured {@link StandardXYURLGenerator}.
	 */
	@Override
	protected StandardXYURLGenerator createURLGenerator() {
		return new StandardXYURLGenerator(){
			/**
			 * {@inheritDoc}
			 */
			@Override
			public String generateURL(XYDataset dataset, int series, int item) {
				
				// Series keys are Strings because each TimeSeries is named with a String.
				String legendName = (String)dataset.getSeriesKey(series);

				// Checks run in order A, B, then pdmH1N1, and only the end of the key is compared.
				if(legendName.endsWith(FLU_A)){
					return "/projects/msc/influenza/infl_a_virus/index.shtml";
				}else if(legendName.endsWith(FLU_B)){
					return "/projects/msc/influenza/infl_b_virus/index.shtml";
				}else{
					if(legendName.endsWith("pdmH1N1")){
						return "/projects/msc/influenza/soiv/index.shtml";
					}else{
						// The Total series and any key without a matching ending get no link.
						return null;
					}
				}
			}
		};
	}
	
	/**
	 * Create the String Value for the charts Title.
	 * @return the name of the chart; will be
	 * "Sequencing Production as of 2010-01-05"
	 * using the current year, month and day.
	 * The Title will be used by the ChartGenerator
	 * when constructing the {@link JFreeChart} object.
	 */
	@Override
	protected String createTitle() {
		StringBuilder title =new StringBuilder();
		title.append("Sequencing Production as of ");
		// Formats today in the default time zone as an ISO date, e.g. "2010-01-05".
		title.append(TITLE_DATE_FORMATTER.print(DateTimeUtils.currentTimeMillis()));
		return title.toString();
	}
	/**
	 * Create the String Value for the Y Axis's Label of
	 * "Number of Completed Genomes".
	 * The label will be used by the ChartGenerator
	 * when constructing the {@link JFreeChart} object.
	 * @return the name of the Y axis; can not be null.
	 */
	@Override
	protected String createYAxisLabel() {
		return "Number of Completed Genomes";
	}
	/**
	 * Create the String Value for the X Axis's Label.
	 * @return the name of the X axis; will be "Date".
	 * The label will be used by the ChartGenerator
	 * when constructing the {@link JFreeChart} object.
	 */
	@Override
	protected String createXAxisLabel() {
		return "Date";
	}

}
