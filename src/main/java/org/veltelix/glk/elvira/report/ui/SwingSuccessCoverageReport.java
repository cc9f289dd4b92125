/*
 * Builds a Swing window that shows a sortable table of amplicon successes beside a color key,
 * above a zoomable coverage map and two stats panels, and keeps these parts in step through
 * property change events. Picking a table row sends that success to the controller. The
 * controller's "currentSuccess" event then comes back through propertyChange, which selects the
 * matching row and scrolls both the table and the map to it. The zoom slider and the mouse wheel
 * set the map's zoom, and the map's "zoom" event resizes its scroll pane. Menu items set
 * controller colors by reflection on a background thread, or paint the whole map into a PNG file.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableRowSorter;

import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.SuccessTiling;

public class SwingSuccessCoverageReport extends JFrame implements
		SuccessCoverageReportView {

	private static final long serialVersionUID = 1120922544218641884L;
	/**
	 * Number of table rows the top scroll pane is sized to show before it needs scrolling.
	 */
	private static final int NUM_TABLE_ROWS_TO_DISPLAY=5;
	/**
	 * Source of the data and colors shown here; this frame registers itself as its listener in the
	 * constructor and unregisters in dispose.
	 */
	private SuccessCoverageReportController controller;
	/**
	 * Scroll pane around the coverage map; it is set by createSuccessCoverageMapPanel, and
	 * propertyChange resizes it on each "zoom" event.
	 */
	private JScrollPane scrollPane;

	/**
	 * Shared by the scroll, zoom, auto-scroll and export code; it is assigned during construction,
	 * before any of them can run.
	 */
	private SwingSuccessCoverageMapPanel coverageMapPanel;
	private JSlider zoomSlider;
	/**
	 * Slider ticks 1 to 5 with 3 as the neutral point; computeZoomLevel turns a tick into the
	 * map's zoom factor.
	 */
	private static final int SLIDER_MIN = 1;
	private static final int SLIDER_MAX = 5;
	private static final int SLIDER_INIT = 3;

	private JTable ampliconSuccessTable;
	/**
	 * Its model is replaced, not updated, when a "successColorRates" event arrives.
	 */
	private JTable keyTable;
	private AmpliconSuccessTableModel ampliconSuccessTableModel;

	/**
	 * Registers for events from both controllers, then builds the layout: the table and key on top
	 * get 30% of any extra height, and the map and stats below get the rest.
	 */
	public SwingSuccessCoverageReport(
			SuccessCoverageReportController controller, String title) {
		this.controller = controller;
		controller.addPropertyChangeListener(this);
		MasterController.getInstance().addPropertyChangeListener(this);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);		
		splitPane.setTopComponent(buildScrollableAmpliconSuccessTable());
		splitPane.setBottomComponent(buildMainPanel(controller));
		splitPane.setResizeWeight(0.3);
		splitPane.setOneTouchExpandable(true);
		
		getContentPane().add(splitPane);
		setJMenuBar(buildMenu());
		setTitle(title);
		pack();
	}
	
	private Component buildNonEditableTable() {
		// The key reads the color set held by the master controller at build time; later changes
		// arrive as "successColorRates" events.
		SuccessRateColorSetTableModel model = new SuccessRateColorSetTableModel(MasterController.getInstance().getSuccessRateColorSet());
		keyTable = new JTable(model);
		keyTable.setRowSelectionAllowed(false);
		keyTable.setDefaultRenderer(Color.class, new ColorRenderer());
		JScrollPane spane = new JScrollPane(keyTable);
		// Fixed preferred size so the key stays small next to the wider amplicon table.
		spane.setPreferredSize(new Dimension(100,120));
		spane.setBorder(BorderFactory.createTitledBorder("Key"));
		return spane;
	}

	private JComponent buildMainPanel(
			SuccessCoverageReportController controller) {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);		
		splitPane.setTopComponent(createSuccessCoverageMapPanel());
		splitPane.setBottomComponent(buildStatsPanel(controller));
		// With a resize weight of 0.7, 70% of any extra height goes to the coverage map and 30% to
		// the stats panels.
		splitPane.setResizeWeight(0.7);
		splitPane.setOneTouchExpandable(true);
		
		JScrollPane mainScrollPane = new JScrollPane(splitPane);
		// The width is fixed at 800 pixels, and the height is taken from the preferred size the
		// split pane already has.
		mainScrollPane.setSize(new Dimension(800, mainScrollPane.getPreferredSize().height));
		mainScrollPane.setBorder(BorderFactory
				.createTitledBorder("Success Coverage Map"));
		return mainScrollPane;
	}

	private JComponent buildStatsPanel(SuccessCoverageReportController controller) {
		JPanel statsPanel = new JPanel();
		// Lays out the current amplicon panel and the selected region panel side by side; both are
		// given the same controller.
		statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.X_AXIS));
		statsPanel.add(new AmpliconSuccessPanel("Current Amplicon",
				controller));
		statsPanel.add(new SwingSuccessCoverageRegionPanel(
				"selected region", controller));
		return new JScrollPane(statsPanel);
	}

	private JScrollPane buildScrollableAmpliconSuccessTable() {
		// Must be assigned before buildScrollPaneForAmpliconSuccessTable, which reads this field
		// to size its viewport.
		ampliconSuccessTable=buildAmpliconSuccessTable();		
		
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel,BoxLayout.X_AXIS));
		
		tablePanel.add(buildScrollPaneForAmpliconSuccessTable());
		
		tablePanel.add(buildNonEditableTable());
		
		return new JScrollPane(tablePanel);
	}

	private JScrollPane buildScrollPaneForAmpliconSuccessTable() {
		JScrollPane scrollableTable = new JScrollPane(ampliconSuccessTable);
		// Header height plus five row heights; for example, a 20 pixel header and 16 pixel rows
		// give 20 + 16 * 5 = 100 pixels.
		int displayHeight = ampliconSuccessTable.getTableHeader().getHeight() + (ampliconSuccessTable.getRowHeight() * NUM_TABLE_ROWS_TO_DISPLAY);
		scrollableTable.setPreferredSize(new Dimension(600,displayHeight));
		return scrollableTable;
	}

	private JTable buildAmpliconSuccessTable() {
		// The model is kept in a field because the selection listener and handleTableSelection map
		// view rows to model rows through it.
		ampliconSuccessTableModel = new AmpliconSuccessTableModel(controller);
		JTable table = new JTable(ampliconSuccessTableModel);
		setCellRenderersFor(table);
		// One row at a time, so each selection names exactly one success to pass to the
		// controller.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		addSelectionListenerFor(table);
		
		table.setRowSorter(buildAmpliconSuccessTableSorter());
		return table;
	}

	private TableRowSorter<AmpliconSuccessTableModel> buildAmpliconSuccessTableSorter() {
		// Columns 1 to 3 hold Success values and are ordered by success rate; any other column
		// uses the sorter's default ordering.
		TableRowSorter<AmpliconSuccessTableModel> sorter = new TableRowSorter<AmpliconSuccessTableModel>(ampliconSuccessTableModel); 
		
		Comparator<Success> successComparator = new Comparator<Success>(){

			@Override
			public int compare(Success o1, Success o2) {
				// Float.compareTo gives a total order, so NaN rates sort after every number and
				// ties return 0.
				return Float.valueOf(o1.getSuccessRate()).compareTo(Float.valueOf(o2.getSuccessRate()));
			}
			
		};
		sorter.setComparator(1, successComparator);
		sorter.setComparator(2, successComparator);
		sorter.setComparator(3, successComparator);
		
		return sorter;
	}

	private void addSelectionListenerFor(final JTable table) {
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
            public void valueChanged(ListSelectionEvent e) {
				// getSelectedRow returns -1 when the selection is cleared, and that case is
				// skipped so the controller keeps its current success.
				int viewRow = table.getSelectedRow();
				if (viewRow >= 0) {
					// The row sorter can reorder rows, so the view index is converted before the
					// model is asked for the success.
					int modelRow = table.convertRowIndexToModel(viewRow);
					controller.setCurrentSuccess(ampliconSuccessTableModel.getAmpliconSuccess(modelRow));
				}
            }});
	}

	private void setCellRenderersFor(JTable table) {
		for (int i=0; i<table.getColumnCount(); i++){
			// This matches any column whose declared class is Success or one of its supertypes,
			// Object included; the column count is taken once, at build time.
			if (table.getColumnClass(i).isAssignableFrom(Success.class)){
				table.getColumnModel().getColumn(i).setCellRenderer(new SuccessColorRenderer());
			}
		}
    }

	private JMenuBar buildMenu() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(buildFileMenu());
		menuBar.add(buildPrefsMenu());
		menuBar.add(buildHelpMenu());
		return menuBar;
	}
	
	private JMenu buildHelpMenu(){
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);

	    // Gives a single About item that shows a fixed credits message in an information dialog
	    // with no parent window.
	    helpMenu.add(buildAboutMenuItem());

		return helpMenu;
	}
	
	private JMenuItem buildAboutMenuItem() {
		JMenuItem aboutItem = new JMenuItem("About Success Coverage Report");
		aboutItem.setMnemonic(KeyEvent.VK_A);
		aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				ActionEvent.ALT_MASK));
		aboutItem.addActionListener(new ActionListener(){

			@Override
            public void actionPerformed(ActionEvent e) {
				StringBuilder message = new StringBuilder();
				message.append("Credits:\n");
				message.append(" Icons created by Mark James ");
				message.append("http://www.famfamfam.com/lab/icons/silk/");
				JOptionPane
						.showMessageDialog(
								null, message.toString(),
								"About Success Coverage Report",
								JOptionPane.INFORMATION_MESSAGE);
            }

		});
		return aboutItem;
	}

	private JMenu buildPrefsMenu() {
		JMenu prefsMenu = new JMenu("Preferences");
		prefsMenu.setMnemonic(KeyEvent.VK_P);
		prefsMenu.add(buildChangeCoverageMapItem());
		prefsMenu.add(buildChangeTilingItem());

		return prefsMenu;
	}

	private JMenuItem buildChangeTilingItem() {
		JMenu tilingMenu = new JMenu("Tiling");
		tilingMenu.setMnemonic(KeyEvent.VK_T);
		tilingMenu.add(buildChangeSelectedSuccessColorItem());
		tilingMenu.add(buildEditSuccessRateColorRangesItem());
		return tilingMenu;
	}
	
	private JMenuItem buildEditSuccessRateColorRangesItem() {
		JMenuItem successRateColorRangesItem = new JMenuItem("Change Success Rate Colors");
		successRateColorRangesItem.setMnemonic(KeyEvent.VK_R);
		successRateColorRangesItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_R,
				ActionEvent.ALT_MASK));
		successRateColorRangesItem.addActionListener(new ActionListener(){

			@Override
            public void actionPerformed(ActionEvent e) {
				// The modal dialog edits the master controller's color set and blocks until it is
				// closed.
				EditSuccessRateColorSetDialog dialog = new EditSuccessRateColorSetDialog(MasterController.getInstance().getSuccessRateColorSet());
				dialog.setModal(true);
				dialog.pack();
				dialog.setVisible(true);
            }
			
		});
		return successRateColorRangesItem;
	}
	private JMenuItem buildChangeSelectedSuccessColorItem() {
		JMenuItem greatRateItem = new JMenuItem("Change Selected Success Color");
		greatRateItem.setMnemonic(KeyEvent.VK_S);
		greatRateItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S,
				ActionEvent.ALT_MASK));

		greatRateItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when the user cancels, so the color is only applied if
				// one was picked.
				Color newColor = JColorChooser.showDialog(
						SwingSuccessCoverageReport.this,
						"Selected Success Color",
						controller.getSelectedSuccessColor());
				if (newColor != null) {
					// The name must match a public setter on the controller that takes one Color;
					// changeControllerColorFor builds "setSelectedSuccessColor" from it.
					changeControllerColorFor("selectedSuccessColor",
							newColor);
				}
			}
		});
		return greatRateItem;
	}

	private JMenuItem buildChangeCoverageMapItem() {
		JMenu coverageMenu = new JMenu("Coverage Map");
		coverageMenu.setMnemonic(KeyEvent.VK_C);
		coverageMenu.add(buildChangeCoverageMapFailureColorItem());
		coverageMenu.add(buildChangeCoverageMapSuccessColorItem());
		coverageMenu.add(buildChangeCoverageMapSelectionColorItem());

		return coverageMenu;
	}

	private JMenuItem buildChangeCoverageMapSelectionColorItem() {
		JMenuItem selectedRegionItem = new JMenuItem("Change Selected Region Color");
		selectedRegionItem.setMnemonic(KeyEvent.VK_R);
		selectedRegionItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_R,
				ActionEvent.ALT_MASK));

		selectedRegionItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Color newColor = JColorChooser.showDialog(
						SwingSuccessCoverageReport.this,
						"Coverage Selected Region Color",
						controller.getSelectedRegionColor());
				if (newColor != null) {
					// Builds the setter name "setSelectedRegionColor" through
					// changeControllerColorFor.
					changeControllerColorFor("selectedRegionColor",
							newColor);
				}
			}
		});
		return selectedRegionItem;
	}
	
	private JMenuItem buildChangeCoverageMapFailureColorItem() {
		JMenuItem failItem = new JMenuItem("Change Failure Color");
		failItem.setMnemonic(KeyEvent.VK_F);
		failItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F,
				ActionEvent.ALT_MASK));

		failItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Color newColor = JColorChooser.showDialog(
						SwingSuccessCoverageReport.this,
						"Coverage Map Failure Color",
						controller.getCoverageFailureColor());
				if (newColor != null) {
					// Builds the setter name "setCoverageFailureColor" through
					// changeControllerColorFor.
					changeControllerColorFor("coverageFailureColor",
							newColor);
				}
			}
		});
		return failItem;
	}

	private JMenuItem buildChangeCoverageMapSuccessColorItem() {
		JMenuItem failItem = new JMenuItem("Change Success Color");
		failItem.setMnemonic(KeyEvent.VK_S);
		failItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S,
				ActionEvent.ALT_MASK));

		failItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Color newColor = JColorChooser.showDialog(
						SwingSuccessCoverageReport.this,
						"Coverage Map Success Color",
						controller.getCoverageSuccessColor());
				if (newColor != null) {
					// Builds the setter name "setCoverageSuccessColor" through
					// changeControllerColorFor.
					changeControllerColorFor("coverageSuccessColor",
							newColor);

				}
			}
		});
		return failItem;
	}

	private JMenu buildFileMenu() {
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);

		fileMenu.add(buildExportSuccessCoverageMapImageItem());
		fileMenu.add(buildQuitItem());
		return fileMenu;
	}

	private JMenuItem buildQuitItem() {
		JMenuItem quitItem = new JMenuItem("Quit");
		quitItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Posts a WINDOW_CLOSING event, so the frame's close operation and window
				// listeners run just as if the user had closed the window.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						dispatchEvent(new WindowEvent(
								SwingSuccessCoverageReport.this,
								WindowEvent.WINDOW_CLOSING));
					}
				});
			}
		});
		quitItem.setMnemonic(KeyEvent.VK_Q);
		quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.ALT_MASK));
		return quitItem;
	}

	public JComponent createSuccessCoverageMapPanel() {
		JPanel coverageMapZoomPanel = new JPanel();
		coverageMapZoomPanel.setLayout(new BoxLayout(coverageMapZoomPanel,
				BoxLayout.Y_AXIS));
		this.coverageMapPanel = new SwingSuccessCoverageMapPanel(controller);

		this.scrollPane = new JScrollPane(coverageMapPanel);
		// Wheel scrolling is turned off so that the wheel listener added below zooms the map
		// instead of scrolling it.
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(buildHorrizontalScrollListener());
		// Lets propertyChange receive the map's "zoom" events and resize this scroll pane.
		coverageMapPanel.addPropertyChangeListener(this);

		JPanel zoomPanel = buildZoomPanel();

		coverageMapZoomPanel.add(zoomPanel);
		coverageMapZoomPanel.add(scrollPane);

		MouseWheelListener zoomListener = buildZoomListener();
		coverageMapZoomPanel.addMouseWheelListener(zoomListener);
		// The listener goes on the outer panel and on the scroll pane, so the wheel zooms wherever
		// the pointer sits over the map area.
		scrollPane.addMouseWheelListener(zoomListener);
		scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,100));
		coverageMapZoomPanel.setPreferredSize(new Dimension(500, 300));
		return coverageMapZoomPanel;
	}
	
	private AdjustmentListener buildHorrizontalScrollListener() {
		return new AdjustmentListener(){

			@Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
				// Only TRACK adjustments pass the scrollbar's new value to the map as its current
				// x offset.
				if (e.getAdjustmentType() == AdjustmentEvent.TRACK){
					coverageMapPanel.setCurrentX(e.getValue());
				}
            }
		};
	}

	private MouseWheelListener buildZoomListener() {
		MouseWheelListener mousewheelListener = new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				int notches = e.getWheelRotation();
				int oldZoom = zoomSlider.getValue();
				// A negative rotation, which is wheel up, raises the zoom; for example, value 3
				// with rotation -1 becomes 4. The slider clamps values outside 1 to 5.
				zoomSlider.setValue(oldZoom - notches);
			}
		};
		return mousewheelListener;
	}

	private JPanel buildZoomPanel() {
		JPanel zoomPanel = new JPanel();
		zoomSlider = buildZoomSlider();
		zoomPanel.setBorder(BorderFactory.createTitledBorder("zoom"));
		zoomPanel.add(zoomSlider);
		return zoomPanel;
	}

	private JSlider buildZoomSlider() {
		JSlider zoomSlider = new JSlider(JSlider.VERTICAL, SLIDER_MIN, SLIDER_MAX,
				SLIDER_INIT);
		zoomSlider.setMajorTickSpacing(1);
		zoomSlider.setPaintLabels(true);
		zoomSlider.setPaintTicks(true);
		zoomSlider.setSnapToTicks(true);
		zoomSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// While the thumb is being dragged the zoom is not changed; it is applied once,
				// when the value settles.
				if (!source.getValueIsAdjusting()) {
					coverageMapPanel.setZoom(computeZoomLevel(source.getValue()));
				}
			}
		});

		// Icons are loaded from the icons folder next to this class; only the two end ticks get
		// labels.
		ImageIcon zoomOutIcon = new ImageIcon(getClass().getResource(
				"icons/Zoom_out.png"));
		ImageIcon zoomInIcon = new ImageIcon(getClass().getResource(
				"icons/Zoom_in.png"));
		
		Hashtable<Integer,JLabel> labelTable = new Hashtable<Integer,JLabel>();
		labelTable.put(new Integer(SLIDER_MIN), new JLabel(zoomOutIcon));
		labelTable.put(new Integer(SLIDER_MAX), new JLabel(zoomInIcon));

		zoomSlider.setLabelTable(labelTable);

		return zoomSlider;

	}

	/**
	 * Ticks below 3 give fractions and the rest give whole numbers: 1 gives 1/3 (about 0.33), 2
	 * gives 0.67, 3 gives 1, 4 gives 2 and 5 gives 3.
	 */
	private float computeZoomLevel(int tickValue) {
		if (tickValue < SLIDER_INIT) {
			return ((float) tickValue) / SLIDER_INIT;
		}
		return tickValue - SLIDER_INIT + 1;
	}

	@Override
    public void dispose() {
        // Unregisters from both controllers so that they stop sending events to the closed frame.
        controller.removePropertyChangeListener(this);
        MasterController.getInstance().removePropertyChangeListener(this);
        // Only direct children of the frame are checked for Disposable.
        for(Component c : getComponents()){
        	if (c instanceof Disposable){
        		((Disposable)c).dispose();
        	}
        }
        super.dispose();
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// This check is separate from the chain below, so a new color set swaps in a fresh key
		// table model on top of whatever else matches.
		if ("successColorRates".equals(propertyName)){
			keyTable.setModel(new SuccessRateColorSetTableModel((SuccessRateColorSet)evt.getNewValue()));
		}
		if ("zoom".equals(propertyName)) {
			// The map's preferred size grows with the zoom, so the scroll pane takes the same size
			// and revalidates to lay it out again.
			scrollPane.setPreferredSize(coverageMapPanel.getPreferredSize());
			scrollPane.revalidate();
		} else if ("currentSuccess".equals(propertyName)) {
			AmpliconSuccess success = (AmpliconSuccess) evt.getNewValue();
			// The table selection is synced first, and then the map scrolls to the same success.
			handleTableSelection(success);
			
			autoScrollCoverageMapTo(success);
		}else if (propertyName.endsWith("RateColor")){
			// Names ending in "RateColor" change how success cells are colored, so the table is
			// repainted to pick them up.
			ampliconSuccessTable.repaint();
		}

	}

	private void autoScrollCoverageMapTo(AmpliconSuccess success) {
	    // When there is no current success, the map is left where it is.
	    if (success!=null){
	    	try{
	    		Rectangle newVisibleRect = computeRectFor(success);
	    		coverageMapPanel.scrollRectToVisible(newVisibleRect);
	    	}catch(NoSuchElementException e){
	    		//tiling doesn't have this.
	    	}
	    }
	}

	/**
	 * Finds the success's row in the tiling and its on-screen x, then scales by zoom. For example,
	 * row 2 with a row height of 25 gives yPoint 50; at zoom 2 that becomes y = 100 plus the top
	 * of the tiling image, with height 50 and width (end - start) * 2.
	 */
	private Rectangle computeRectFor(AmpliconSuccess success) {
		int startCoordinate = success.getStartCoordinate().intValue();
		SuccessTiling tiling = controller.getModel().getSuccessTiling();
		// This may throw NoSuchElementException when the tiling has no row for the success;
		// autoScrollCoverageMapTo catches it.
		int row = tiling.getRowThatContains(success);
		int xPoint = SuccessImageUtil.convertXcoordinateToXPoint(startCoordinate);
		int rowHeight = 25;
		int yPoint = rowHeight*row;
		float zoom =coverageMapPanel.getZoom();
		int tilingYStart = coverageMapPanel.getTilingImageBounds().y;
		Rectangle newVisibleRect = new Rectangle(
				(int) (xPoint * zoom),
				(int) (yPoint * zoom)+tilingYStart,
				(int) ((success.getEndCoordinate().longValue()-success.getStartCoordinate().longValue()) * zoom), 
				(int) (rowHeight * zoom));
		
		return newVisibleRect;
	}

	private void autoScrollTableTo(int viewIndex) {
		// The table's parent is the viewport of the scroll pane built in
		// buildScrollPaneForAmpliconSuccessTable.
		JViewport viewport = (JViewport)ampliconSuccessTable.getParent();
		Rectangle rect = ampliconSuccessTable.getCellRect(viewIndex, 0, true);
		Point pt = viewport.getViewPosition();
		// getCellRect works in table coordinates, and the viewport's scrollRectToVisible works
		// relative to the current view position, so the rect is shifted by that position first.
		rect.setLocation(rect.x-pt.x, rect.y-pt.y);
		viewport.scrollRectToVisible(rect);
	}

	private void handleTableSelection(AmpliconSuccess success) {
		// A null success clears the selection; the selection listener then sees row -1 and does
		// nothing.
		if (success ==null){
			ampliconSuccessTable.clearSelection();
		}else{
			// A negative index means this success is not in the table model, so the selection is
			// left alone.
			int modelIndex = ampliconSuccessTableModel.getModelIndexFor(success);
			if (modelIndex >=0){
				try{
					int viewIndex = ampliconSuccessTable.convertRowIndexToView(modelIndex);
					int selectedRow = ampliconSuccessTable.getSelectedRow();
					// Re-selecting the row that is already selected is skipped. Otherwise the
					// selection listener would call setCurrentSuccess again and fire another
					// "currentSuccess" event. -1 means the sorter hides the row.
					if (viewIndex != selectedRow && viewIndex !=-1) {
						ampliconSuccessTable.setRowSelectionInterval(viewIndex, viewIndex);
						autoScrollTableTo(viewIndex);
					}
				}catch(IndexOutOfBoundsException e){
					//row could not be selected; leave selection as is.
				}
			}
		}
		
	}

	private void changeControllerColorFor(final String fieldName, final Color newColor) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Builds the setter name by capitalizing the first letter; for example,
				// "coverageFailureColor" becomes "setCoverageFailureColor".
				String methodToInvoke = "set"
						+ fieldName.substring(0, 1).toUpperCase()
						+ fieldName.substring(1, fieldName.length());
				rootPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					// getMethod finds only public methods, inherited ones included, that take
					// exactly one Color parameter.
					Method setMethod = controller.getClass().getMethod(
							methodToInvoke, Color.class);
					setMethod.invoke(controller, newColor);
				} catch (Exception e) {
					e.printStackTrace();
				}
				rootPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}}).start();
	}

	private JMenuItem buildExportSuccessCoverageMapImageItem() {
		JMenuItem exportItem = new JMenuItem("Export Success Coverage Map");
		exportItem.setMnemonic(KeyEvent.VK_E);
		exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				ActionEvent.ALT_MASK));
		exportItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final JFileChooser chooser = createPNGFileChooser();
				if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(SwingSuccessCoverageReport.this)) {
					// The export runs off the event thread and shows a wait cursor until it
					// finishes; an IOException is reported in an error dialog.
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {
								rootPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								writeSuccessCoverageMapImageToFile(chooser.getSelectedFile());
							} catch (IOException e1) {
								JOptionPane.showMessageDialog(
										SwingSuccessCoverageReport.this,
										e1.getMessage(), "Erorr Exporting Data",
										JOptionPane.ERROR_MESSAGE);
								
							}
							rootPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						
					}).start();
					
				}
			}

			private JFileChooser createPNGFileChooser() {
				JFileChooser chooser = new JFileChooser();
				chooser.addChoosableFileFilter(new FileFilter() {
					// Returns the lower-cased text after the last dot, or null when there is no
					// dot, the only dot comes first, or the dot is last; for example, "map.PNG"
					// gives "png" and ".png" gives null.
					public String getExtension(File f) {
						String ext = null;
						String s = f.getName();
						int i = s.lastIndexOf('.');

						if (i > 0 && i < s.length() - 1) {
							ext = s.substring(i + 1).toLowerCase();
						}
						return ext;
					}

					@Override
					public boolean accept(File f) {
						// Directories are always listed so the user can move through them.
						if (f.isDirectory()) {
							return true;
						}

						String extension = getExtension(f);
						if (extension != null
								&& extension.equalsIgnoreCase("png")) {
							return true;
						}
						return false;
					}

					@Override
					public String getDescription() {
						return "PNG files";
					}

				});
				return chooser;
			}

		});
		return exportItem;
	}

	private void writeSuccessCoverageMapImageToFile(File f)
			throws FileNotFoundException, IOException {

		// Uses the map's full preferred size, so the whole map at its current zoom is exported,
		// not just the visible part.
		Dimension size = coverageMapPanel.getPreferredSize();
        // The image is made compatible with this frame's graphics configuration, so the frame must
        // be showing on a screen.
        BufferedImage image = getGraphicsConfiguration().createCompatibleImage(size.width,size.height);
		Graphics2D g = image.createGraphics();
		coverageMapPanel.paint(g);

		FileImageOutputStream outputStream = new FileImageOutputStream(f);
		// The stream is closed in finally, so the file is released even if the write fails.
		try {
			ImageIO.write(image, "PNG", outputStream);
		} finally {
			outputStream.close();
		}
		g.dispose();
	}
}
