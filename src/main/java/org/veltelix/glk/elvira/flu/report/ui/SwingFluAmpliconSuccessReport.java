/*
 * main loads the Excel workbook named as the only argument and runs
 * AmpliconSuccessReportExcelImporter on every sheet, pooling all reports. It then builds this
 * frame from the pooled reports. Each report becomes a SuccessCoverageReportModel combining a
 * coverage map, a success map and a tiling. Each model gets its own
 * SuccessCoverageReportController and a thumbnail button in a two-column grid. The splash screen's
 * progress bar advances as each thumbnail is added. dispose detaches the frame from the shared
 * MasterController before closing.
 */
package org.veltelix.glk.elvira.flu.report.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.SplashScreen;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.veltelix.glk.Coordinated;
import org.veltelix.glk.elvira.flu.report.importer.AmpliconSuccessReportExcelImporter;
import org.veltelix.glk.elvira.flu.report.importer.ImportException;
import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.AmpliconSuccessReport;
import org.veltelix.glk.elvira.report.CoordinatedSuccess;
import org.veltelix.glk.elvira.report.DefaultCoverageMap;
import org.veltelix.glk.elvira.report.SuccessCoverageMap;
import org.veltelix.glk.elvira.report.SuccessTiling;
import org.veltelix.glk.elvira.report.ui.Disposable;
import org.veltelix.glk.elvira.report.ui.MasterController;
import org.veltelix.glk.elvira.report.ui.SuccessCoverageReportController;
import org.veltelix.glk.elvira.report.ui.SuccessCoverageReportModel;
import org.veltelix.glk.elvira.report.ui.SuccessCoverageReportView;

public class SwingFluAmpliconSuccessReport extends JFrame implements
        SuccessCoverageReportView {

    /**
     * Shared singleton controller that every per-model SuccessCoverageReportController is created
     * with.
     */
    private MasterController masterController = MasterController.getInstance();
     
    public static SwingFluAmpliconSuccessReport buildFromModels(
            Collection<SuccessCoverageReportModel> models) {
        return new SwingFluAmpliconSuccessReport(models);
    }
    
    public static SwingFluAmpliconSuccessReport buildFromReports(
            Collection<AmpliconSuccessReport> reports) {        
        return buildFromModels(createModelsFromReports(reports));
    }

    private SwingFluAmpliconSuccessReport(Collection<SuccessCoverageReportModel> models) {
        final JPanel mainPanel = new JPanel();

       
        // Zero rows lets the grid grow as many rows as needed with two columns and 10-pixel gaps.
        mainPanel.setLayout(new GridLayout(0,2,10,10));
        final int size = models.size();
        int count = 0;
       
        for (SuccessCoverageReportModel model : models) {
           
            mainPanel.add(new SwingSuccessCoverageMapThumbnailButton(
                    new SuccessCoverageReportController(masterController,getGraphicsConfiguration(),
                     model), model.getDescription()));
            // Progress is the fraction of models done: the third of four gives 0.75. With no
            // models the loop never runs, so size is never a zero divisor.
            updateSplashScreen((double)++count/ size, model.getDescription());
        }
        
        final JScrollPane scrollPane = new JScrollPane(mainPanel);
        getContentPane().add(scrollPane);
        setTitle("Amplicon Success Report");
        pack();
    }

    /**
     * Does nothing when the application was started without a splash screen.
     */
    private void updateSplashScreen(double percentDone, String loadedComponentName){
        final SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash == null){
            return;
        }
        Graphics2D g = splash.createGraphics();
        final Dimension size = splash.getSize();
        // Vertical gradient across the bottom 20 pixels, light at the edges and darkest at the
        // middle.
        final LinearGradientPaint p = new LinearGradientPaint(0,size.height-20,0,size.height,
                new float[]{0,.49f,.5f,1}, 
                new Color[]{
                    new Color(90,160,208),
                    new Color(0,120,225),
                    new Color(0,120,225),
                    new Color(90,160,208)
                });
        final Paint oldPaint = g.getPaint();
        g.setPaint(p);
        
        // The bar spans percentDone of the splash width: 0.75 of a 400-pixel splash fills 300
        // pixels.
        g.fillRect(0, size.height-20, (int)(percentDone * size.width), 20);
        // The previous paint is restored so the label below is drawn in plain white rather than
        // with the gradient.
        g.setPaint(oldPaint);
        g.setColor(Color.white);
        // The text baseline sits 5 pixels above the bottom edge, inside the bar's strip.
        g.drawString("loading "+ loadedComponentName+ " ...", 0, size.height - 5);
        splash.update();
        g.dispose();
    }

    private static List<SuccessCoverageReportModel> createModelsFromReports(
            Collection<AmpliconSuccessReport> reports) {
        final List<SuccessCoverageReportModel> models = new ArrayList<SuccessCoverageReportModel>();
        for(AmpliconSuccessReport report : reports) {
            models.add(createModelFromReport(report));
        }
        return models;
    }
    
    @SuppressWarnings("unchecked")
    private static SuccessCoverageReportModel createModelFromReport(
            AmpliconSuccessReport report) {
        // Each AmpliconSuccess is stored as both key and value, since it is used both as the
        // Coordinated key and as its own CoordinatedSuccess.
        Map<Coordinated, CoordinatedSuccess> successMap = new HashMap<Coordinated, CoordinatedSuccess>();
        for(AmpliconSuccess s: report.getEntries()){
           successMap.put(s, s);        
        }
        @SuppressWarnings("rawtypes")
		DefaultCoverageMap coverageMap = new DefaultCoverageMap(report.getEntries());
        SuccessCoverageMap successCoverageMap = new SuccessCoverageMap(coverageMap, successMap);
        // The tiling gets an unmodifiable view of the report's entries.
        SuccessTiling tiling = new SuccessTiling(10, Collections.unmodifiableCollection(report.getEntries()));
        return new SuccessCoverageReportModel(successCoverageMap, tiling, report.getDescription());
    }



    public static void main(String[] args) throws ImportException,
            FileNotFoundException, IOException {
        if (args.length != 1)
            throw new ImportException(
                    "must provide Excel file as only argument");
        File excelFile = new File(args[0]);

        // The stream is read fully by the workbook constructor, after which every sheet is
        // available by index and name.
        HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(excelFile),
                true);

        int numSheets = workbook.getNumberOfSheets();

        Collection<AmpliconSuccessReport> reports = new ArrayList<AmpliconSuccessReport>();

        // Sheets are imported in workbook order, and each sheet's reports are appended after those
        // of earlier sheets.
        for (int i = 0; i < numSheets; i++) {
            String sheetName = workbook.getSheetName(i);
            HSSFSheet sheet = workbook.getSheet(sheetName);
            AmpliconSuccessReportExcelImporter importer = new AmpliconSuccessReportExcelImporter(
                    sheet, sheetName);
                 reports.addAll( importer.importAmpliconSuccesses());
        }

        final SwingFluAmpliconSuccessReport report = SwingFluAmpliconSuccessReport
                .buildFromReports(reports);
        report.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Closing the window runs this frame's dispose, which detaches it from MasterController,
        // before the exit-on-close action ends the JVM.
        report.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                report.dispose();
            }
        });
        report.pack();

        // Showing the frame is handed to the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                report.setVisible(true);
            }
        });

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void dispose() {
        // Unregisters this frame first, so the singleton controller holds no reference to a closed
        // frame.
        masterController.removePropertyChangeListener(this);
        // Only direct child components that implement Disposable are disposed.
        for(Component c : getComponents()){
            if(c instanceof Disposable){
                ((Disposable)c).dispose();
            }
        }
        super.dispose();
    }

}
