/*
 * Draws a coverage map image above a tiling image, with an X axis under the map and a Y axis over
 * both, all scaled by a zoom factor. The controller supplies the images, the selected region and
 * success, and the selection colors; its property change events swap images, recompute the cached
 * bounds and rebuild an off-screen image that paintComponent copies to the screen. Mouse clicks
 * are turned back from pixels into coordinates to toggle the controller's current region or
 * success, and the events that follow redraw the translucent highlights. Coverage bounds must be
 * computed before tiling bounds, and both before the preferred size, since each step reads the
 * previous result.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.veltelix.glk.elvira.report.CoordinatedSuccess;
import org.veltelix.glk.elvira.report.CoordinatedSuccessRegion;
import org.veltelix.glk.elvira.report.CoordinatedTilingRow;
import org.veltelix.glk.elvira.report.SuccessCoverageMap;
import org.veltelix.glk.elvira.report.SuccessTiling;

public class SwingSuccessCoverageMapPanel extends JPanel
    implements MouseListener, SuccessCoverageReportZoomableView
    {
    private SuccessCoverageMap coverageMap;
    private BufferedImage coverageMapImage;
    private SuccessTiling tiling;
    private BufferedImage tilingImage;
    private static final int AXIS_THICKNESS = 6;

    /**
     * Attempt-count step between Y axis labels, fixed once in the constructor.
     */
    private int yIncrement;
    private static final int X_INCREMENT= 50;
    private static final int INSET = 21;
    /**
     * Panel x at which the Y axis bar is drawn; scrolling moves it so the axis follows the visible
     * area.
     */
    private int currentX = 0;

    //cache bounds so we don't have
    //to calculate them on every paint
    private Rectangle coverageImageBounds =null;
    private Rectangle tilingImageBounds =null;

    /**
     * Off-screen render of everything except the Y axis; null means it must be rebuilt on the next
     * paint.
     */
    private BufferedImage currentImage = null;
    private SuccessCoverageReportController controller;
    private CoordinatedSuccessRegion selectedRegion;
    private CoordinatedSuccess selectedSuccess;

    private static final AlphaComposite REGION_SELECTION_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,.3f);
    private static final AlphaComposite SUCCESS_SELECTION_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,.5f);
    /**
     * Scale factor applied to image sizes and to every coordinate-to-pixel conversion; 1 means
     * unscaled.
     */
    private float zoom_level=1;

    /**
     * Width and height used both for the preferred size and for the off-screen image.
     */
    private int panelWidth;

    private int panelHeight;

    public SwingSuccessCoverageMapPanel(SuccessCoverageReportController controller) {
        this.controller = controller;
        controller.addPropertyChangeListener(this);
        coverageMap = controller.getModel().getSuccessCoverageMap();
        tiling = controller.getModel().getSuccessTiling();
        coverageMapImage = controller.getSuccessCoverageMapImage();
        tilingImage = controller.getTilingImage();
        // One fifth of the largest attempt count, e.g. a maximum of 100 gives Y labels every 20;
        // at least 1, so a maximum under 5 labels every attempt.
        yIncrement = Math.max(1, SuccessImageUtil.computeMaxAttemptCount(coverageMap)/5);
        // Coverage bounds first, because the tiling bounds are placed below the coverage map's
        // zoomed height.
        recomputeCoverageImageBounds();
        recomputeTilingImageBounds();
        addMouseListener(this);
        calculateAndSetPreferredSize();
    }

    /**
     * Width is the zoomed map width plus an inset on each side; height reaches the bottom of the
     * tiling plus two insets and one axis thickness. At zoom 1 with a 400x100 map and a 400x75
     * tiling, tiling y is 100+6+10 = 116, so height is 116+75+42+6 = 239 and width is 400+42 =
     * 442.
     */
    private void calculateAndSetPreferredSize() {
        panelWidth =coverageImageBounds.width+2*INSET;
        panelHeight = tilingImageBounds.y +tilingImageBounds.height+2*INSET+AXIS_THICKNESS;
        setPreferredSize(new Dimension(panelWidth, panelHeight));
    }

    /**
     * Renders the static picture into a new screen-compatible image. Before the panel has a
     * graphics configuration, currentImage is left unchanged, so a later paint tries again.
     */
    private void rebuildCurrentImage() {
        GraphicsConfiguration gc = getGraphicsConfiguration();
        if(gc!=null){
            currentImage = gc.createCompatibleImage(panelWidth, panelHeight);

            Graphics g = currentImage.getGraphics();
            drawCurrentImage(g,panelWidth,panelHeight);
            g.dispose();

        }
    }

    /**
     * The Y axis is drawn straight onto the screen on every paint, so moving it with setCurrentX
     * needs no rebuild of the cached image. Its height is passed unzoomed because drawYaxis
     * applies the zoom itself.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if(currentImage ==null){
            rebuildCurrentImage();
        }
        g.drawImage(currentImage,0,0,null);
        drawYaxis(g, currentX,(int)(coverageImageBounds.height/zoom_level));
    }

    /**
     * Paints in layers: white background, the coverage map, its X axis, the tiling, and then the
     * translucent selections last, so the highlights sit on top of both images.
     */
    private void drawCurrentImage(Graphics g,int w, int h) {
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setColor(Color.white);
        g2d.fillRect(0,0,w,h);
        g2d.drawImage(coverageMapImage,
                coverageImageBounds.x, coverageImageBounds.y,
                coverageImageBounds.width,coverageImageBounds.height, null);
        drawXaxis(g2d, coverageImageBounds.width,coverageImageBounds.height);

        g2d.drawImage(tilingImage,
                tilingImageBounds.x, tilingImageBounds.y,
                tilingImageBounds.width, tilingImageBounds.height, null);
        if(selectedRegion!=null){

            drawSelectedRegion(g2d);

        }
        if(selectedSuccess!=null){
            drawSelectedSuccess(g2d);
        }
        g2d.dispose();
    }

    /**
     * X runs from the success's start to its end coordinate, each turned into a zoomed pixel and
     * shifted by the inset. Y is the offset of its tiling row below the tiling's top, and the
     * height is one zoomed tiling row.
     */
    private void drawSelectedSuccess(Graphics2D g2d) {
        Graphics2D g = (Graphics2D)g2d.create();
        g.setColor(controller.getSelectedSuccessColor());
        int startXcoord = (int)(SuccessImageUtil.convertXcoordinateToXPoint(selectedSuccess.getStartCoordinate().intValue())*zoom_level) + INSET;
        int endXcoord = (int)(SuccessImageUtil.convertXcoordinateToXPoint(selectedSuccess.getEndCoordinate().intValue())*zoom_level) + INSET;
        //a success is drawn 20 pixels high
        Rectangle selection = new Rectangle(startXcoord, calcStartYcoord() + tilingImageBounds.y, endXcoord - startXcoord,(int)(SuccessImageUtil.TILING_ROW_HEIGHT *zoom_level));
        g.drawRect(selection.x, selection.y, selection.width,selection.height);
        g.setComposite(SUCCESS_SELECTION_COMPOSITE);
        g.fillRect(selection.x, selection.y, selection.width,selection.height);
        g.dispose();
    }

    /**
     * Finds the row holding the selected success by object identity. The break only leaves the
     * inner loop, so later rows are still scanned. If no row holds it, the result is 0, the first
     * row. At zoom 2 a success in row 3 gives 3*25*2 = 150.
     */
    private int calcStartYcoord() {
        int y=0;
        for(int i=0; i<tiling.rowCount(); i++){
            for(CoordinatedSuccess success : tiling.getRow(i)){
                if(selectedSuccess==success){
                    //tiling rows are 25 pixels apart
                    y=(int)(i*25*zoom_level);
                    break;
                }
            }
        }
        return y;
    }

    /**
     * Outlines the selected region's column and fills it translucently, once over the coverage map
     * from y 0 down to the map height and once over the full tiling height. The start is zoomed
     * after conversion, while for the width the zoom is applied to the coordinate span before
     * conversion.
     */
    private void drawSelectedRegion(Graphics2D g2d) {
        Graphics2D g = (Graphics2D)g2d.create();

        g.setColor(controller.getSelectedRegionColor());
        int startCoord = (int)(SuccessImageUtil.convertXcoordinateToXPoint(selectedRegion.getStartCoordinate().intValue())*zoom_level) + INSET;
        int width = SuccessImageUtil.convertXcoordinateToXPoint((int)((selectedRegion.getEndCoordinate() - selectedRegion.getStartCoordinate())*zoom_level));
        Rectangle coverageMapSelection = new Rectangle(startCoord, 0, width, coverageImageBounds.height);
        Rectangle tilingSelection = new Rectangle(startCoord, tilingImageBounds.y, width, tilingImageBounds.height);
        g.drawRect(coverageMapSelection.x, coverageMapSelection.y, coverageMapSelection.width,coverageMapSelection.height);
        g.drawRect(tilingSelection.x, tilingSelection.y, tilingSelection.width,tilingSelection.height);
        g.setComposite(REGION_SELECTION_COMPOSITE);
        g.fillRect(coverageMapSelection.x, coverageMapSelection.y, coverageMapSelection.width,coverageMapSelection.height);
        g.fillRect(tilingSelection.x, tilingSelection.y, tilingSelection.width,tilingSelection.height);
        g.dispose();
    }

    /**
     * Puts the tiling 10 pixels below the X axis bar, which starts at the coverage map's zoomed
     * height, so the coverage bounds must already be current.
     */
    private void recomputeTilingImageBounds() {
        tilingImageBounds = new Rectangle(INSET,
                coverageImageBounds.height+AXIS_THICKNESS+10,
                    (int)(tilingImage.getWidth() * zoom_level),
                    (int)(tilingImage.getHeight() * zoom_level));
    }

    /**
     * Map starts one inset from the left and one axis thickness from the top, scaled by the zoom.
     */
    private void recomputeCoverageImageBounds() {
        coverageImageBounds=new Rectangle(INSET,
                AXIS_THICKNESS,
                (int)(coverageMapImage.getWidth() * zoom_level),
                (int)(coverageMapImage.getHeight() * zoom_level));
    }

    /**
     * Fills a black bar of AXIS_THICKNESS at y h. Every pixel column from 0 to w-1 is turned into
     * a coordinate, and a tick goes wherever that coordinate is a multiple of X_INCREMENT. A final
     * tick at w then marks the right edge, whatever its value.
     */
    private void drawXaxis(Graphics g2d, int w, int h) {
        g2d.setColor(Color.black);
        g2d.fillRect(INSET,
                h,
                w,
                AXIS_THICKNESS);
        //add marks every 50 coords
        for(int i=0; i<w; i++){
            if(SuccessImageUtil.convertXPointToXcoordinate(i)%X_INCREMENT==0){
                drawXtick(g2d, h, i);
            }
        }
        //draw terminating tick
        drawXtick(g2d, h,w);
    }

    /**
     * The "|" has its baseline on the top of the axis bar, and the label sits 10 pixels below the
     * bar. The label divides the pixel by the zoom first, so pixel 200 at zoom 2 shows the
     * coordinate for point 100.
     */
    private void drawXtick(Graphics g2d, int h,int i) {
        g2d.drawString("|",INSET+i,h);
        g2d.drawString(""+(int)SuccessImageUtil.convertXPointToXcoordinate(i/zoom_level),
                INSET+i,
                h+AXIS_THICKNESS+10);
    }

    /**
     * h is the unzoomed map height; the bar is zoomed to h*zoom. yIncrement is scaled to a pixel
     * step against the largest attempt count, and a label goes on every row that is a multiple of
     * that step, counting down from the top. If the step came out as 20 with yIncrement 20 and h
     * 100, labels would read 100, 80, 60, 40, 20 at rows 0 to 80, each drawn at row*zoom plus 5.
     */
    private void drawYaxis(Graphics g, int currentX, int h) {
        g.setColor(Color.black);
        g.fillRect(currentX,
                0,
                AXIS_THICKNESS,
                (int)(h * zoom_level));
        int maxY = SuccessImageUtil.computeMaxAttemptCount(coverageMap);
        int scaledYIncrement = SuccessImageUtil.scaleCoverageValue(yIncrement, maxY);
        for(int i=0; i<h; i++){
            if(i%scaledYIncrement==0){
                g.drawString(""+((h - i)*yIncrement/scaledYIncrement),currentX+AXIS_THICKNESS,(int)(i*zoom_level)+INSET/4);
            }
        }
    }

    /**
     * Bounds are in zoomed panel pixels, so a raw mouse point can be tested directly.
     */
    private boolean intersectsCoverageMap(Point adjustedPoint) {
        return coverageImageBounds.contains(adjustedPoint);
    }

    /**
     * Turns the click into an unzoomed x relative to the map's left edge, then into a coordinate.
     * The first region whose half-open range start <= coordinate < end holds it is returned.
     * Result is null outside the map or when no region covers the coordinate.
     */
    private CoordinatedSuccessRegion getRegionFor(Point point) {
        if (coverageImageBounds.contains(point)){
            int coordinate = (int)SuccessImageUtil.convertXPointToXcoordinate(translatePointToCoverageMapStart(point).getX());
            for(CoordinatedSuccessRegion region : coverageMap){
                if( region.getStartCoordinate().intValue()<=coordinate &&
                        region.getEndCoordinate().intValue()>coordinate){
                    return region;
                }
            }

        }
        return null;
    }

    /**
     * Subtracts the map's left edge and divides by the zoom; y is only unzoomed, not offset by the
     * map's top. A click at x 121 at zoom 2 gives (121-21)/2 = 50.
     */
    private Point2D translatePointToCoverageMapStart(Point point) {
        return new Point2D.Float((float)(point.x - coverageImageBounds.x)/zoom_level,(float)point.y/zoom_level);
    }
    /**
     * Result is relative to the tiling's top-left corner and unzoomed, so dividing its y by the
     * row pitch gives the row index.
     */
    private Point2D translatePointToTilingStart(Point point) {
        Point2D point2 = new Point2D.Float((float)(point.x - tilingImageBounds.x)/zoom_level,(float)(point.y - tilingImageBounds.y)/zoom_level);
        
        return point2;
    }
    /**
     * The map is tested before the tiling. Clicking the current item clears it and clicking any
     * other item selects it. The panel's own highlights change only through the controller's
     * property events that follow.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        Point point = e.getPoint();
        if(intersectsCoverageMap(point)){
            CoordinatedSuccessRegion region = getRegionFor(point);
            if(region!=null){
                if(region == controller.getCurrentRegion()){
                    //unselect if we are toggling the current
                    controller.setCurrentRegion(null);
                }
                else{
                    controller.setCurrentRegion(region);
                }
            }
        }
        else if(intersectsTiling(point)){
            CoordinatedSuccess success = getCoordinatedSuccessFor(point);
            if(success!=null){
                if(success == controller.getCurrentSuccess()){
                    controller.setCurrentSuccess(null);
                }
                else{
                    controller.setCurrentSuccess(success);
                }
            }
        }
    }

    /**
     * Picks the row from the translated y, then the success in that row from the translated x.
     */
    private CoordinatedSuccess getCoordinatedSuccessFor(Point point) {
        if(intersectsTiling(point)){
             Point2D translatedPoint = translatePointToTilingStart(point);


            CoordinatedTilingRow<CoordinatedSuccess> row = getTilingRowFor(translatedPoint);

            return getCoordinatedSuccessAt(translatedPoint, row);


        }
        return null;
    }

    /**
     * Unlike regions, both ends are inclusive here, and the first match in row order wins.
     */
    private CoordinatedSuccess getCoordinatedSuccessAt(Point2D point, CoordinatedTilingRow<CoordinatedSuccess> row) {
        double xcoord=SuccessImageUtil.convertXPointToXcoordinate(point.getX());
        for(CoordinatedSuccess success : row){
            if(success.getStartCoordinate().longValue()<=xcoord &&
               success.getEndCoordinate().longValue()>=xcoord){

                return success;
            }
        }
        return null;
    }

    /**
     * Rows are 25 unzoomed pixels apart, so y 60 falls in row 60/25 = 2.
     */
    private CoordinatedTilingRow<CoordinatedSuccess> getTilingRowFor(Point2D point) {
        int rowPitch = 25;
        int rowNum = (int)(point.getY()/rowPitch);

        return tiling.getRow(rowNum);
    }

    private boolean intersectsTiling(Point point) {
        return tilingImageBounds.contains(point);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }


    /**
     * The two selection-color names are tested before the general "Color" suffix, so a change to
     * them only rebuilds the image. Any other color property also re-reads both images from the
     * controller. Only "successCoverageMapImage" also resets the preferred size.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if("region".equals(propertyName)){
            setSelectedRegion((CoordinatedSuccessRegion)evt.getNewValue());
        }
        else if("currentSuccess".equals(propertyName)){
            setSelectedSuccess((CoordinatedSuccess)evt.getNewValue());
        }
        else if("selectedRegionColor".equals(propertyName)
         || "selectedSuccessColor".equals(propertyName)) {
            rebuildCurrentImageAndRepaint();
        }
        else if("images".equals(propertyName)){
            coverageMapImage = controller.getSuccessCoverageMapImage();
            tilingImage = controller.getTilingImage();
            recomputeCoverageImageBounds();
            recomputeTilingImageBounds();
            rebuildCurrentImageAndRepaint();
        }
        else if("successCoverageMapImage".equals(propertyName)){
            coverageMapImage = (BufferedImage) evt.getNewValue();
            recomputeCoverageImageBounds();
            recomputeTilingImageBounds();
            calculateAndSetPreferredSize();
            rebuildCurrentImageAndRepaint();
        }
        else if("tilingImage".equals(propertyName)){
            tilingImage = (BufferedImage) evt.getNewValue();
            recomputeTilingImageBounds();
            rebuildCurrentImageAndRepaint();
        }
        //recreate currentImage if any color changes
        else if(propertyName.endsWith("Color")){
            coverageMapImage = controller.getSuccessCoverageMapImage();
            tilingImage = controller.getTilingImage();
            rebuildCurrentImageAndRepaint();
        }
    }

    /**
     * Clearing the cache defers the rebuild to the next paintComponent call.
     */
    private void rebuildCurrentImageAndRepaint() {
        currentImage =null;
        repaint();
    }

    /**
     * Rebuilds at once and repaints only the tiling area, since the success highlight is drawn
     * there.
     */
    private void setSelectedSuccess(CoordinatedSuccess selectedSuccess) {
        this.selectedSuccess = selectedSuccess;
        rebuildCurrentImage();
        repaint(tilingImageBounds);
    }

    /**
     * The old bounds are taken before selectedRegion is replaced, so the repaint covers both the
     * highlight being erased and the one being drawn.
     */
    private void setSelectedRegion(CoordinatedSuccessRegion region) {
        Rectangle oldSelectedRegionBounds=null;
        Rectangle newSelectedRegionBounds=null;
        if(region!=null){
            newSelectedRegionBounds = computePaintBoundsFor(region);
        }
        if(selectedRegion!=null){
            oldSelectedRegionBounds = computePaintBoundsFor(selectedRegion);
        }
        selectedRegion = region;
        rebuildCurrentImage();
        repaintIfNeeded(oldSelectedRegionBounds,newSelectedRegionBounds);


    }

    /**
     * A full-height column from the region's start to its end plus one extra unit, zoomed and
     * shifted by the inset.
     */
    private Rectangle computePaintBoundsFor(CoordinatedSuccessRegion region) {
        return new Rectangle(INSET + (int)(SuccessImageUtil.convertXcoordinateToXPoint(region.getStartCoordinate().intValue())*zoom_level), 0,
                     (int)((SuccessImageUtil.convertXcoordinateToXPoint((int)(region.getEndCoordinate().longValue() - region.getStartCoordinate().longValue()))+1)*zoom_level),getHeight());
    }

    /**
     * When neither region exists nothing was drawn or erased, so no repaint is requested.
     */
    private void repaintIfNeeded(Rectangle oldSelectedRegionBounds, Rectangle newSelectedRegionBounds) {
        if(oldSelectedRegionBounds!=null || newSelectedRegionBounds!=null){
            repaint(calculateRepaintRegion(oldSelectedRegionBounds, newSelectedRegionBounds));
        }
    }

    /**
     * Uses whichever rectangle exists, or their union when both do. Old [21,0,50,h] and new
     * [121,0,30,h] give [21,0,130,h].
     */
    private Rectangle calculateRepaintRegion(Rectangle oldSelectedRegionBounds, Rectangle newSelectedRegionBounds) {
        Rectangle repaintRegion;
        if(oldSelectedRegionBounds==null && newSelectedRegionBounds!=null){
            repaintRegion = newSelectedRegionBounds;
        }
        else if(oldSelectedRegionBounds!=null && newSelectedRegionBounds==null){
            repaintRegion = oldSelectedRegionBounds;
        }
        else{
            repaintRegion = oldSelectedRegionBounds.union(newSelectedRegionBounds);
        }
        return repaintRegion;
    }

    @Override
    public void dispose() {
        controller.removePropertyChangeListener(this);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        return scrollOneUnit(visibleRect, orientation, direction);
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        return scrollOneUnit(visibleRect, orientation, direction);
    }

    /**
     * A horizontal step is a tenth of the preferred width, times the zoom, and it also moves the Y
     * axis by that step in the scroll direction. A vertical step is a tenth of the preferred
     * height, times the zoom. A preferred width of 442 gives 44 at zoom 1 and 88 at zoom 2.
     */
    private int scrollOneUnit(Rectangle visibleRect, int orientation,
            int direction) {
        if(orientation==SwingConstants.HORIZONTAL){
            int xIncrement = (int)((getPreferredSize().width/10)*zoom_level);
            if(direction<0){
                setCurrentX(visibleRect.x - xIncrement);
            }
            else{
                setCurrentX(visibleRect.x + xIncrement);
            }
            return xIncrement;
        }
        else{
            return (int)((getPreferredSize().height/10)*zoom_level);
        }
    }

    @Override
    public void setCurrentX(int currentX) {
        this.currentX = currentX;
        repaint();
    }

    /**
     * Bounds, then preferred size, then the cached image are redone in dependency order. A "zoom"
     * event carrying the old and new values is fired, and invalidate lets the layout pick up the
     * new preferred size.
     */
    @Override
    public void setZoom(float zoom_level) {
        float oldZoom = this.zoom_level;
        this.zoom_level = zoom_level;
        recomputeCoverageImageBounds();
        recomputeTilingImageBounds();
        calculateAndSetPreferredSize();
        rebuildCurrentImage();
        firePropertyChange("zoom",
                oldZoom, this.zoom_level);
        invalidate();
    }

    @Override
    public float getZoom() {
        return zoom_level;
    }

    public Rectangle getTilingImageBounds() {
        return tilingImageBounds;
    }

    
}
