package org.veltelix.glk.ctm.status.reporter.published;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * {@code FluPublishedSamplesChartBuilder}
 * is a {@link PublishedSamplesChartBuilder}
 * that is constructed to use the Flu technologies
 * and classes for building the chart.
 *
 */
public class FluPublishedSamplesChartBuilder implements
		PublishedSamplesChartBuilder {

	/**
	 * Stays null until createNewPublishedSamplesChartInstance() runs; the other build methods must
	 * be called after it.
	 */
	PublishedSamplesChart instanceBeingBuilt;
	
	private String rootPath;
	private String pathToImageFile;
	private String imageFileName;
	
	private String pathToMapFile;
	private String mapFileName;
	FluPublishedSamplesChartBuilder(String rootPath,String pathToImageFile, String imageFileName, String pathToMapFile, String mapFileName) {
		
		this.rootPath = rootPath;
		this.pathToImageFile = pathToImageFile;
		this.imageFileName = imageFileName;
		this.pathToMapFile = pathToMapFile;
		this.mapFileName = mapFileName;
	}
	/**
	 *{@inheritDoc} 
	 */
	@Override
	public PublishedSamplesChart build() {
		
		// Returns the same instance each time until a new one is created.
		return instanceBeingBuilt;
	}
/**
	 *{@inheritDoc} 
	 * Adds a {@link FluExternalWebsiteTimeSeriesChartGenerator}
	 * to the {@link PublishedSamplesChart}.
	 */
	@Override
	public void buildChartGenerator() {
		instanceBeingBuilt.setChartGenerator(new FluExternalWebsiteTimeSeriesChartGenerator());
		
	}
	/**
	 *{@inheritDoc} 
	 * Adds a {@link FluExternalWebpageChartWriter}
	 * to the {@link PublishedSamplesChart}.
	 */
	@Override
	public void buildChartWriter() {
		instanceBeingBuilt.setChartWriter(new FluExternalWebpageChartWriter(rootPath, pathToImageFile,imageFileName, pathToMapFile,mapFileName));
		
	}
	/**
	 *{@inheritDoc} 
	 * Adds a {@link PublishedFluSamplesDatasetGenerator}
	 * with the preconfigured list of projects,
	 * hosts and flu type suffixes.
	 */
	@Override
	public void buildXYDataSetGenerator() {
		Map<String,String> suffixMap = new HashMap<String,String>();
		// The suffix replaces the flu type name only for Human extents of the swiv project, and it
		// is used exactly as written.
		suffixMap.put("swiv", "pdmH1N1 ");
		PublishedFluSamplesDatasetGenerator generator = 
				new PublishedFluSamplesDatasetGenerator(
						Arrays.asList("giv","giv2","giv3","swiv"),
							new HashSet<Host>(Arrays.asList(FluHost.Avian, FluHost.Human, FluHost.Swine)),
							suffixMap
							);
		instanceBeingBuilt.setDatasetGenerator(generator);
		
	}
	/**
	 *{@inheritDoc} 
	 */
	@Override
	public void createNewPublishedSamplesChartInstance() {
		instanceBeingBuilt = new PublishedSamplesChart();
	}

}
