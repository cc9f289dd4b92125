package org.veltelix.glk.ctm.status.reporter.published;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;

/**
 * {@code FluExternalWebpageChartWriter} is a {@link ChartWriter}
 * that writes image files and is intended for 
 * generating images for pages on the external website.
 * The image written will be a png file and the image map will be 
 * a separate file in order to be incorporated through 
 * Server-Side Includes (SSI)
 */
public class FluExternalWebpageChartWriter implements ChartWriter {

	/**
	 * All path parts are joined with no separator added, so each directory part must end with one,
	 * e.g. "/web" + "/img/" + "chart.png".
	 */
	private String rootPath;
	
	private String pathToImageFile;
	private String imageFileName;
	
	private String pathToMapFile;
	private String mapFileName;
	
	private int width;
	private int height;
	
	/**
	 * Used by the five-argument constructor, so the PNG is 520x400 pixels.
	 */
	private static final int DEFAULT_WIDTH =520;
	private static final int DEFAULT_HEIGHT =400;
	/**
	 * Get a new instance {@link FluExternalWebpageChartWriter}
	 * that will write to the given paths and file names.
	 * The default height and width will be 520px by 400px.
	 * Paths should all be in the local filesystem.
	 * @param rootPath the path to the root web directory,
	 * should be an absolute path.
	 * @param pathToImageFile the path to the directory in which
	 * {@link JFreeChart}s should be written, can not be null.
	 * @param imageFileName the name of the image file that {@link JFreeChart}s
	 * should be written to.
	 * @param pathToMapFile the path to the directory in which
	 * image mappings/thumbnails for {@link JFreeChart}s should be written
	 * , can not be null.
	 * @param mapFileName the name of the file that image maps for 
	 * {@link JFreeChart}s should be written to.
	 */
	public FluExternalWebpageChartWriter(String rootPath,String pathToImageFile, String imageFileName, String pathToMapFile, String mapFileName) {
		this(rootPath,pathToImageFile, imageFileName, pathToMapFile, mapFileName, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	/**
	 * Get a new instance {@link FluExternalWebpageChartWriter}
	 * that will write to the given paths and file names with the given width and height.
	 * Paths should all be in the local filesystem.
	 * @param rootPath the path to the root web directory,
	 * should be an absolute path.
	 * @param pathToImageFile the path to the directory in which
	 * {@link JFreeChart}s should be written, can not be null.
	 * @param imageFileName the name of the image file that {@link JFreeChart}s
	 * should be written to.
	 * @param pathToMapFile the path to the directory in which
	 * image mappings/thumbnails for {@link JFreeChart}s should be written
	 * , can not be null.
	 * @param mapFileName the name of the file that image maps for 
	 * {@link JFreeChart}s should be written to.
	 * @param width the pixel-width of image files should be.
	 * @param height the pixel-height of image files should be.
	 */
	public FluExternalWebpageChartWriter(String rootPath, String pathToImageFile,
			String imageFileName, String pathToMapFile, String mapFileName,
			int width, int height) {
		this.rootPath = rootPath;
		this.pathToImageFile = pathToImageFile;
		this.imageFileName = imageFileName;
		this.pathToMapFile = pathToMapFile;
		this.mapFileName = mapFileName;
		this.width = width;
		this.height = height;
	}
	/**
	 * Writes the given chart to the configured location
	 * on the filesystem, as a png and as html file that is to be included
	 * by a server side include in order for the png to display inline within
	 * a web page.
	 * <strong>Any existing files will be overwritten.</strong>
	 * {@inheritDoc}} 
	 */
	@Override
	public void writeChart(JFreeChart chartToWrite) throws IOException {
		PrintWriter writer = null;
		try{
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			// Creates the directories before saving, so a first run does not fail on a missing
			// folder; the result of mkdirs() is not checked.
			File imageDir = new File(createFullPath(rootPath,pathToImageFile));
			imageDir.mkdirs();
			File imageFile = new File(createFullPath(rootPath,pathToImageFile,imageFileName));
			// Saving fills info with the chart entities, so the image map can only be written
			// after this call.
			ChartUtilities.saveChartAsPNG(imageFile, chartToWrite, width, height, info);
			
			File mapDir = new File(createFullPath(rootPath,pathToMapFile));
			mapDir.mkdirs();
			File imageMap = new File(createFullPath(rootPath,pathToMapFile,mapFileName));
			
			OutputStream out = new BufferedOutputStream(
											new FileOutputStream(imageMap));
			writer = new PrintWriter(out);
			// The map name "chart" must match usemap="#chart" in generateImageTag().
			ChartUtilities.writeImageMap(writer, "chart", info, false); 
			// The img tag follows the map in the same file, so the single SSI include brings in
			// both.
			writer.println(generateImageTag());
			// Closing here flushes the buffered map file; the second close in finally does nothing
			// more, because PrintWriter ignores repeated closes.
			writer.close();
		}finally{
			if(writer !=null){
				writer.close();
			}
		}
	}
	/**
	 * Create a full path From the given directories.
	 * @param dirs the directory path parts in the order
	 * to they should be concatenated together to create 
	 * the full directory path; may be absolute or relative.
	 * @return the full path.
	 */
	private String createFullPath(String ...dirs){
		// Parts are joined as given, with no separator inserted; e.g. ("/web", "/img/", "a.png")
		// gives "/web/img/a.png".
		StringBuilder fullPath = new StringBuilder();
		for(String dir : dirs){
			fullPath.append(dir);
		}
		return fullPath.toString();
	}
	/**
	 * Generates the HTML for an img tag based on the configured path
	 * and png file names.
	 * @return a html img tag String.
	 */
	private String generateImageTag(){
		StringBuilder imageTag = new StringBuilder();
		imageTag.append("<img src=\"");
		// rootPath is left out here on purpose, so src is the path as seen from the web root and
		// not the local file path.
		imageTag.append(pathToImageFile);
		imageTag.append(imageFileName);
		imageTag.append("\" usemap=\"#chart\">");
		return imageTag.toString();
		
	}

}
