/*
 * Shows one coverage report as a small clickable tile: a scaled thumbnail of the controller's
 * coverage map image, with the report's name below it. A click opens the full
 * SwingSuccessCoverageReport in its own window. While that window is open, the tile is shaded with
 * half-transparent black and further clicks are ignored. The tile listens on its controller and
 * rebuilds the thumbnail when the "successCoverageMapImage" property changes. dispose closes any
 * open report, unregisters from the controller and disposes the controller.
 */
package org.veltelix.glk.elvira.flu.report.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.veltelix.glk.elvira.report.ui.SuccessCoverageReportController;
import org.veltelix.glk.elvira.report.ui.SuccessCoverageReportView;
import org.veltelix.glk.elvira.report.ui.SwingSuccessCoverageReport;

public class SwingSuccessCoverageMapThumbnailButton extends JPanel implements
        SuccessCoverageReportView, MouseListener {

    private SuccessCoverageReportController controller;
    /**
     * True from when the opened report is shown until its window is closing. It drives both the
     * shading in paint and the click guard.
     */
    private boolean open = false;
    private SwingSuccessCoverageReport report;
    private ImageIcon icon;
    private JPanel iconPanel;
    private static final AlphaComposite OPENED_SHADOW = AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, 0.5f);
    String text;
    public SwingSuccessCoverageMapThumbnailButton(
            SuccessCoverageReportController controller, String text) {
        this.controller = controller;
        this.text = text;
        controller.addPropertyChangeListener(this);
        // The icon must exist before buildLayout, which sizes iconPanel from it.
        setIcon();

        buildLayout();
        this.setBorder(BorderFactory.createRaisedBevelBorder());
        addMouseListener(this);
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        iconPanel = new JPanel(){

            @Override
            protected void paintComponent(Graphics g) {
                // Draws whatever icon holds at paint time, so a rebuilt icon shows after the next
                // repaint.
                g.drawImage(icon.getImage(), 0, 0,null);
            }
            
        };
        iconPanel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        add(iconPanel);
        add(new JLabel(text));
    }

    @Override
    public void paint(Graphics g){
        super.paint(g);
        // Drawn after super.paint, so the half-transparent black covers the whole tile including
        // the label; the copied Graphics keeps the composite from leaking.
        if(open){
            Graphics2D g2d = (Graphics2D)g.create();
            g2d.setColor(Color.black);
            final Rectangle rect = new Rectangle(0,0,getWidth(), getHeight());
            g2d.setComposite(OPENED_SHADOW);
            g2d.fillRect(rect.x,rect.y,rect.width,rect.height);
            g2d.dispose();
        }
    }
       
    private void setIcon(){        
        this.icon = buildIcon();        
    }
    
    private ImageIcon buildIcon(){
        BufferedImage fullImage = controller.getSuccessCoverageMapImage();
        int fullWidth = fullImage.getWidth();
        int fullHeight = fullImage.getHeight();
        // Keeps the aspect ratio at a fixed 20-pixel height: an 800 by 200 image gives scale 4.0
        // and an 80 by 20 thumbnail.
        double scale = fullWidth / (double)fullHeight;
        int thumbnailHeight = 20;
        return new ImageIcon(fullImage.getScaledInstance((int)(thumbnailHeight*scale),
                thumbnailHeight,Image.SCALE_FAST));
    }
    
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("successCoverageMapImage".equals(evt.getPropertyName())){
            setIcon();
            repaint();
        }
            

    }

    @Override
    public void dispose() {
        if (report != null) {
            report.dispose();
        }
        controller.removePropertyChangeListener(this);
        controller.dispose();
    }

    private void openSuccessCoverageReport() {
        // The wait cursor stays on until the report is shown in the later event below.
        getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        report = new SwingSuccessCoverageReport(controller,text);
        report.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        report.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Clearing open before the repaint removes the shading and lets the next click
                // open a fresh report.
                open = false;
                report.dispose();
                repaint();
            }
        });
        report.pack();

        // open is set and the cursor restored on the event thread, once the report window is made
        // visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                open = true;
                report.setVisible(true);
                getRootPane().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                repaint();
            }
        });

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!open) {
            openSuccessCoverageReport();
        }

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

}
