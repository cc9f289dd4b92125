/*
 * Draws a report model into two images. The coverage map is a bar chart in which each region's
 * attempt and success counts are overlapping bars, scaled to the largest attempt count. The tiling
 * image has one horizontal band of success glyphs per tiling row. Both images are compatible with
 * the given GraphicsConfiguration, start filled with the controller's background color and take
 * all their colors from the controller. Coordinates become pixels through PXL_TO_COORD_RATIO,
 * which is 1, so one coordinate unit is one pixel.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

import org.veltelix.glk.elvira.report.CoordinatedSuccess;
import org.veltelix.glk.elvira.report.CoordinatedSuccessRegion;
import org.veltelix.glk.elvira.report.CoordinatedTilingRow;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.SuccessCoverageMap;
import org.veltelix.glk.elvira.report.SuccessTiling;

public class SuccessImageUtil {
	/**
	 * Pixels per coordinate unit. Tiling row heights also go through this ratio by way of
	 * convertXcoordinateToXPoint.
	 */
	private static final double PXL_TO_COORD_RATIO=1;
	public static final int TILING_ROW_HEIGHT=20;
	public static final int TILING_ROW_SPACING = 5;
	private static final int COVERAGE_MAP_HEIGHT=100;
	
	public static BufferedImage createCoverageMapImage(GraphicsConfiguration gc, SuccessCoverageReportController controller){
		if(gc ==null){
			return null;
		}
		//TODO we can probably memoize this stuff
		SuccessCoverageMap successCoverageMap = controller.getModel().getSuccessCoverageMap();
		// The width is the end coordinate of the last region, so regions have to be ordered by
		// coordinate for the image to cover them all.
		BufferedImage image = gc.createCompatibleImage(calcluateWidthOfImage(successCoverageMap),COVERAGE_MAP_HEIGHT);
		Graphics g = image.getGraphics();
		drawCoverageMap(g,successCoverageMap, controller,image.getWidth(),image.getHeight());
		g.dispose();
		return image;
	}
	private static int calcluateWidthOfImage(SuccessCoverageMap successCoverageMap) {
		int size = successCoverageMap.getSize();
		System.out.println("coverageMap size ="+size);
		// An empty map gives a square image, COVERAGE_MAP_HEIGHT wide, so the image never has zero
		// width.
		if(size==0){
			return COVERAGE_MAP_HEIGHT;
		}
		return (int)(successCoverageMap.getRegion(size-1).getEndCoordinate().intValue()*PXL_TO_COORD_RATIO);
		
	}
	public static int computeMaxAttemptCount(SuccessCoverageMap successCoverageMap){
		int max = 0;
		for(CoordinatedSuccessRegion region : successCoverageMap){
			// Uses the first success of each region. Returns 0 for an empty map.
			int count = getSuccessFromRegion(region).getAttemptCount();
			if(count > max)
			{
				max = count;
			}
				
		}
		return max;
	}
	
	private static void drawCoverageMap(Graphics g,SuccessCoverageMap successCoverageMap, SuccessCoverageReportController controller,int w, int h){
		Graphics2D g2d = (Graphics2D) g.create();
		///blank out with background color
		g2d.setColor(controller.getBackgroundColor());
		g2d.fillRect(0, 0, w, h);
		int max = computeMaxAttemptCount(successCoverageMap);
		for(CoordinatedSuccessRegion region : successCoverageMap){
			Success success = getSuccessFromRegion(region);
			// Attempts are drawn first in the failure color and successes on top in the success
			// color, so the failure color shows only above the successes. Example: 50 attempts
			// with a maximum of 100 gives a bar from y=50 to y=100 in the 100-pixel image, and 20
			// successes cover its bottom 20 pixels. The y value is subtracted from h so that low
			// values sit at the bottom of the screen.
			g2d.setColor(controller.getCoverageFailureColor());
			//inverse the coordiantes of the rectangles so
			// that low coordinates are low on the screen
			g2d.fillRect(convertXcoordinateToXPoint(region.getStartCoordinate().intValue()),h-scaleCoverageValue(success.getAttemptCount(),max), convertXcoordinateToXPoint((int)(region.getEndCoordinate()-region.getStartCoordinate())), scaleCoverageValue(success.getAttemptCount(),max));
			g2d.setColor(controller.getCoverageSuccessColor());
			g2d.fillRect(convertXcoordinateToXPoint(region.getStartCoordinate().intValue()),h-scaleCoverageValue(success.getSuccessCount(),max), convertXcoordinateToXPoint((int)(region.getEndCoordinate()-region.getStartCoordinate())), scaleCoverageValue(success.getSuccessCount(),max));
		}
		g2d.dispose();
	}
	public static int scaleCoverageValue(int y,int maxY) {
		
		// Scales linearly into the map height. For example, y=30 with maxY=60 gives 0.5*100=50
		// pixels. Because maxY is the largest attempt count, attempt bars never go past the image
		// height.
		float fraction = (float)y/(float)maxY;
		return (int)(fraction*COVERAGE_MAP_HEIGHT);
	}
	public static int convertXcoordinateToXPoint(int x){
		return (int)(x*PXL_TO_COORD_RATIO);
	}
	public static double convertXPointToXcoordinate(double x){
		return x/PXL_TO_COORD_RATIO;
	}
	/**
	 * Uses only the first element, and an empty region makes iterator().next() throw
	 * NoSuchElementException.
	 */
	private static CoordinatedSuccess getSuccessFromRegion(CoordinatedSuccessRegion region) {
		//should only be one
		return region.getElements().iterator().next();
	}
	public static BufferedImage createTilingImage(GraphicsConfiguration gc,SuccessCoverageReportController controller){
		if(gc==null){
			return null;
		}
		//TODO memoize this stuff
		SuccessTiling tiling = controller.getModel().getSuccessTiling();
		
		int w = calcluateWidthOfImage(tiling);
		int h = calculateHeightOfTilingImage(tiling);
		BufferedImage image = gc.createCompatibleImage(w,h);
		Graphics g = image.getGraphics();
		drawTiling(g,tiling, controller,w,h);
		g.dispose();
		return image;
	}
	private  static int calcluateWidthOfImage(SuccessTiling tiling) {
		// Uses the largest row end, not the last row's end, because rows can end at any
		// coordinate. BufferedImage rejects a zero width, hence the 1-pixel minimum.
		int originalWidth = convertXcoordinateToXPoint(computeTilingSize(tiling));
		//hack to keep non-zero width 
		//using min size of 1x1
		if(originalWidth==0){
			return 1;
		}
		return originalWidth;
	}
	private static int calculateHeightOfTilingImage(SuccessTiling tiling) {
		if(tiling==null){
			return 1;
		}
		// Each row takes 25 pixels, 20 for the glyph and 5 for spacing, so 4 rows make an image
		// 100 pixels high. Zero rows fall back to 1 pixel.
		int origHeight = convertXcoordinateToXPoint(tiling.rowCount()*(TILING_ROW_HEIGHT+TILING_ROW_SPACING));
		if(origHeight==0){
			//using min size of 1x1
			return 1;
		}
		return origHeight;
	}
	private static int computeTilingSize(SuccessTiling tiling) {
		
		int max = 0;
		for(CoordinatedTilingRow<CoordinatedSuccess> row : tiling){
			int end = row.getEndCoordinate().intValue();
			if(end > max){
				max = end;
			}
			
		}
		return max;
	}
	private static void drawTiling(Graphics g, SuccessTiling tiling, SuccessCoverageReportController controller,int w, int h) {
		Graphics2D g2d = (Graphics2D)g.create();
		 
		 //blank out with background color
			g2d.setColor(controller.getBackgroundColor());
			g2d.fillRect(0, 0, w, h);
		
		int currentY=0;
		g2d.setColor(Color.black);
		// Rows stack top to bottom in 25-pixel slots, and each glyph fills the top 20 pixels of
		// its slot.
		int distanceBetweenRows = convertXcoordinateToXPoint(TILING_ROW_HEIGHT+TILING_ROW_SPACING);
		for(CoordinatedTilingRow<CoordinatedSuccess> row : tiling){
			drawTilingRow(g2d, controller, currentY, row);
			
			currentY+=distanceBetweenRows;
		}
		g2d.dispose();
		
	}
	private static void drawTilingRow(Graphics2D g2d, SuccessCoverageReportController controller, int currentY, CoordinatedTilingRow<CoordinatedSuccess> row) {
		for(CoordinatedSuccess success : row){
			drawCoordinatedSuccess(g2d, currentY, success,controller);
		}
	}
	private static void drawCoordinatedSuccess(Graphics2D g2d, int currentY, CoordinatedSuccess success, SuccessCoverageReportController controller) {
		// Turns the success's span into a pixel start and length, and leaves the drawing to
		// SuccessGlyphFactory with a glyph height of TILING_ROW_HEIGHT.
		int start = convertXcoordinateToXPoint(success.getStartCoordinate().intValue());
		int length = convertXcoordinateToXPoint((int)(success.getEndCoordinate()-success.getStartCoordinate()));
		SuccessGlyphFactory.drawCoordinatedSuccessGlyph(g2d,controller, success, start, currentY, length, convertXcoordinateToXPoint(TILING_ROW_HEIGHT));
	}
}
