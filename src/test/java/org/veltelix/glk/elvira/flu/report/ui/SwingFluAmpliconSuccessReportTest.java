/*
 * Builds a workbook in memory with three amplicon rows and a TOTAL row, writes it to a temporary
 * file and starts the viewer's main on it. The viewer's frame is found by polling the open
 * windows. Its thumbnail buttons are collected from the component tree and checked by label.
 * Clicking the NA thumbnail on the event thread should then open a coverage window titled for NA,
 * which is painted offscreen.
 */
package org.veltelix.glk.elvira.flu.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.glk.elvira.report.ui.SwingSuccessCoverageReport;

/**
 * Opens SwingFluAmpliconSuccessReport on a workbook in the primer/amplicon success exporters'
 * layout (sheet T05: HA and NA amplicons, then a TOTAL row): one thumbnail per segment, and a
 * click on one opens its coverage report window. Needs a display (run under Xvfb, e.g.
 * xvfb-run -a mvn -B test); skipped when headless.
 */
public class SwingFluAmpliconSuccessReportTest {

	/**
	 * Holds the generated .xls file and is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Windows outlive the test method, so both viewer types are disposed here. Otherwise showing()
	 * in a later test could pick up a stale frame.
	 */
	@After
	public void closeWindows() throws Exception {
		// Window.getWindows and dispose run on the event dispatch thread. invokeAndWait blocks
		// until they finish.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w instanceof SwingFluAmpliconSuccessReport || w instanceof SwingSuccessCoverageReport) {
						w.dispose();
					}
				}
			}
		});
	}

	/**
	 * Fills one amplicon row. Column 0 holds the well and column 1 the name. For each of two
	 * column groups, starting at 3 and at 9, it writes 1 and 1 at start and start+1, 35.5 at
	 * start+2 and the range text at start+4, leaving start+3 empty. For the first group these are
	 * cells 3, 4, 5 and 7; for the second, cells 9, 10, 11 and 13.
	 */
	private static void amplicon(HSSFSheet sheet, int row, String well, String name) {
		HSSFRow r = sheet.createRow(row);
		r.createCell(0).setCellValue(well);
		r.createCell(1).setCellValue(name);
		for (int start : new int[] { 3, 9 }) {
			// one read each way: fewer than 5 attempts per region
			r.createCell(start).setCellValue(1);
			r.createCell(start + 1).setCellValue(1);
			r.createCell(start + 2).setCellValue(35.5);
			r.createCell(start + 4).setCellValue("[ 20 , 480 ]");
		}
	}

	@Test
	public void showsOneThumbnailPerSegmentAndOpensItsCoverageReport() throws Exception {
		// Creating frames throws HeadlessException without a display, so the test is skipped
		// rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("T05");
		sheet.createRow(0).createCell(0).setCellValue("well");
		amplicon(sheet, 1, "A01", "HA_x_20F_900R");
		// A second HA amplicon on another well. It must share HA's thumbnail for the count of two
		// to hold.
		amplicon(sheet, 2, "A02", "HA_x_800F_1700R");
		amplicon(sheet, 3, "A03", "NA_x_10F_1400R");
		// Row 4 is never created, so the sheet has a gap before TOTAL.
		sheet.createRow(5).createCell(0).setCellValue("TOTAL");
		File xls = tmp.newFile("amplicons.xls");
		OutputStream out = new FileOutputStream(xls);
		workbook.write(out);
		out.close();

		SwingFluAmpliconSuccessReport.main(new String[] { xls.getPath() });
		// Polling is used because the window may become visible only after main returns.
		SwingFluAmpliconSuccessReport frame = (SwingFluAmpliconSuccessReport) showing(SwingFluAmpliconSuccessReport.class);
		assertNotNull(frame);
		final List<Component> thumbnails = new ArrayList<Component>();
		// Walks the whole content pane, since thumbnails may sit inside nested panels.
		collectThumbnails(frame.getContentPane(), thumbnails);
		// Three amplicons give two thumbnails: the two HA rows share one.
		assertEquals(2, thumbnails.size());
		// The segment label is expected as the thumbnail's second child. Its text joins the
		// segment with the sheet name.
		assertEquals("HA for T05", ((JLabel) ((Container) thumbnails.get(0)).getComponent(1)).getText());
		assertEquals("NA for T05", ((JLabel) ((Container) thumbnails.get(1)).getComponent(1)).getText());

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				Component thumbnail = thumbnails.get(1);
				// A single click (click count 1, no modifiers, at point 5,5, not a popup trigger)
				// is dispatched straight to the thumbnail on the event thread, so its mouse
				// listeners run as they would for a real click.
				thumbnail.dispatchEvent(new MouseEvent(thumbnail, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
		// The coverage window may open after the click handler returns, so it is polled for like
		// the main frame.
		final Frame report = (Frame) showing(SwingSuccessCoverageReport.class);
		assertNotNull(report);
		assertEquals("NA for T05", report.getTitle());
		// paint it here, so that a painting error fails the test
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// An exception thrown while painting comes back out of invokeAndWait wrapped in
				// InvocationTargetException. The image is sized to the frame so that printAll
				// draws every child.
				BufferedImage image = new BufferedImage(report.getWidth(), report.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				report.printAll(g);
				g.dispose();
			}
		});
	}

	/** Waits up to 10 s for a showing window of the type. */
	private static Window showing(Class<?> type) throws InterruptedException {
		// Makes 100 tries 100 ms apart and returns the first showing window of the given type. It
		// returns null after the last try, which assertNotNull then reports.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// isShowing excludes windows that exist but are hidden or already disposed.
				if (type.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first, in component order, so thumbnails come out in layout order: HA at index 0 and
	 * NA at index 1.
	 */
	private static void collectThumbnails(Container container, List<Component> found) {
		for (Component c : container.getComponents()) {
			// Does not descend into a thumbnail, so nested parts of a button are never collected
			// twice.
			if (c instanceof SwingSuccessCoverageMapThumbnailButton) {
				found.add(c);
			} else if (c instanceof Container) {
				collectThumbnails((Container) c, found);
			}
		}
	}
}
