/*
 * Reads the latest ace file for each tuple named on the command line, groups its contigs into
 * scaffolds and draws each scaffold's read coverage depth as line charts saved as PNG files. main
 * parses the options, resolves each tuple to an ace file, opens it as a contig datastore and
 * orders the scaffolds with a length comparator. createXYPlotFor turns each scaffold's reads into
 * scaffold-coordinate ranges, and createSeriesFor turns coverage maps of those ranges into chart
 * series. Each scaffold plot is saved alone and then added to a combined plot sharing one coverage
 * axis, which is saved as one more PNG. The datastore stays open for the whole tuple because plot
 * building fetches contigs from it.
 */
package org.veltelix.elvira.coverage.writer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.glk.elvira.ElviraScaffold;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.AssemblyUtil;
import org.veltelix.jillion.assembly.PlacedContig;
import org.veltelix.jillion.assembly.Scaffold;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceFileContigDataStore;
import org.veltelix.jillion.assembly.ace.AceFileDataStoreBuilder;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.assembly.util.coverage.CoverageMapFactory;
import org.veltelix.jillion.assembly.util.coverage.CoverageRegion;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.MapValueComparator;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CreateScaffoldCoverageMaps {

    /**
     * Exits with status 0 after printing help when help is asked for, and with status 1 after
     * printing the parse error and help when options are invalid; IOException and
     * DataStoreException from reading ace files or writing images propagate out of main.
     */
    public static void main(String[] args) throws IOException, DataStoreException {


        Options options = new Options();
        options.addOption(CommandLineUtils.createHelpOption());

        // The group is required and its options are mutually exclusive, so exactly one of -tuple
        // and -tuple_file must be given.
        OptionGroup tupleGroup = new OptionGroup();
        tupleGroup.setRequired(true);
        tupleGroup.addOption(new CommandLineOptionBuilder("tuple",
                "single tuple to create scaffold coverage map of. (if this option not is specified then -tuple_file is required)").build());

        tupleGroup.addOption(new CommandLineOptionBuilder("tuple_file",
                "path to tuple list  to create scaffold coverage maps of (if this option is not specified then -tuple is required)").build());
        options.addOptionGroup(tupleGroup);
        options.addOption(new CommandLineOptionBuilder("o", "path to output directory (will be created if does not exist) is required").isRequired(true).build());
        options.addOption(new CommandLineOptionBuilder("root_dir", "root output directory default = " + NextGenUtil.DEFAULT_FILE_ROOT.getAbsolutePath()).build());
        // Help is checked before parsing because parsing would fail on the missing required
        // options when only help is given.
        if(CommandLineUtils.helpRequested(args)){
            printHelp(options);
            System.exit(0);
        }

        try {
            CommandLine commandLine =CommandLineUtils.parseCommandLine(options, args);
            DirectoryFileServer.ReadWriteDirectoryFileServer outputDir = DirectoryFileServer.createReadWriteDirectoryFileServer(commandLine.getOptionValue("o"));
            File rootDir;
            // Without -root_dir the edit directories are resolved under the default root named in
            // the option's description.
            if(commandLine.hasOption("root_dir")){
                rootDir= new File(commandLine.getOptionValue("root_dir"));
            }else{
                rootDir=NextGenUtil.DEFAULT_FILE_ROOT;
            }
            // Tuples are handled one after another; an exception on one leaves main, so later
            // tuples get no images.
            for(ElviraTuple tuple : getTupleListFrom(commandLine)){
                File editDir = NextGenUtil.getConsedEditDirFor(tuple, rootDir);
                String prefix = NextGenUtil.generatePrefixFor(tuple);
                // The edit directory and prefix derived from the tuple select the latest ace file,
                // whose path is printed to standard output.
                File aceFile = ConsedUtil.getLatestAceFile(editDir, prefix);
                System.out.println(aceFile.getAbsolutePath());
                //create coverage maps for each scaffold within the ace file
                AceFileContigDataStore datastore=null;
                try {
                    datastore = new AceFileDataStoreBuilder(aceFile)
                            .hint(DataStoreProviderHint.OPTIMIZE_RANDOM_ACCESS_MEMORY)
                            .build();

                    // The comparator ranks scaffolds by length, shorter first, and the map is
                    // sorted with it in descending order; the help text promises this size order
                    // in the combined image.
                    Map<String, Scaffold> sizeSortedScaffoldMap = MapValueComparator.sortDescending(ElviraScaffold.createScaffoldMap(datastore), new Comparator<Scaffold>() {
                        @Override
                        public int compare(Scaffold o1, Scaffold o2) {
                            // Lengths are compared rather than subtracted, so long values cannot
                            // overflow the int result; equal lengths give 0.
                            long o1Length= o1.getLength();
                            long o2Length= o2.getLength();
                            if(o1Length < o2Length){
                                return -1;
                            }
                            return o1Length ==o2Length ? 0 : 1;
                        }
                    });

                    // Every scaffold plot shares this one coverage axis in the combined plot, so
                    // all depths are drawn on the same scale.
                    NumberAxis valueAxis = new NumberAxis("Coverage");
                    CombinedRangeXYPlot parent = new CombinedRangeXYPlot(valueAxis);

                    //add  each scaffold's plot to the combined plot

                    for(Map.Entry<String, Scaffold> entry : sizeSortedScaffoldMap.entrySet()){
                        XYPlot plot = createXYPlotFor(entry.getValue(), datastore);
                        JFreeChart chart = new JFreeChart("Coverage of "+ entry.getKey()+
                                "Scaffold from "+ aceFile.getName(), JFreeChart.DEFAULT_TITLE_FONT,plot, true);
                        // With prefix "abc" and scaffold id "s1" the file is named
                        // "abc.s1.coverage.png"; each image is 2000 by 500 pixels.
                        File outputPng = outputDir.createNewFile(String.format("%s.%s.coverage.png", prefix, entry.getKey()));
                        ChartUtilities.saveChartAsPNG(outputPng, chart, 2000, 500);
                        // The scaffold length is the subplot's weight, so widths follow lengths:
                        // scaffolds of 3000 and 1000 bases split the width 3 to 1.
                        parent.add(plot, (int)entry.getValue().getLength());
                    }
                    //add legend
                    LegendItemCollection oldLegend = parent.getLegendItems();
                    LegendItemCollection legend = new LegendItemCollection();

                    for(int i=0; i<oldLegend.getItemCount() && i<3; i++){
                        legend.add(oldLegend.get(i));
                    }

                    parent.setFixedLegendItems(legend);

                    //output combined plot as single png
                    File outputPng = outputDir.createNewFile(String.format("%s.coverage.png", prefix));
                    JFreeChart chart = new JFreeChart("Coverage of "+ aceFile.getName(), JFreeChart.DEFAULT_TITLE_FONT, parent, true);
                    ChartUtilities.saveChartAsPNG(outputPng, chart, 2000, 500);
                }finally{
                    // Runs after both kinds of image are written for this tuple, and also when any
                    // step throws.
                    IOUtil.closeAndIgnoreErrors(datastore);
                }
            }


        } catch (ParseException e) {
            System.err.println(e.getMessage());
            printHelp(options);
            System.exit(1);
        }
    }

    /**
     * When -tuple_file is present it is used; otherwise the single -tuple value is wrapped in a
     * one-element list so main can loop the same way.
     */
    private static List<ElviraTuple> getTupleListFrom(CommandLine commandLine) throws FileNotFoundException {
        if(commandLine.hasOption("tuple_file")){
            File tupleFile = new File(commandLine.getOptionValue("tuple_file"));

            return NextGenUtil.parseElviraTupleFile(tupleFile);
        }
        return Collections.singletonList(NextGenUtil.parseElviraTupleFrom(commandLine.getOptionValue("tuple")));
    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("createScaffoldCoverageMaps [-tuple | -tuple_file] -o <output dir>",
                "read the latest ace file(s) for the given tuples, and create multiple png files.  " +
                        "There will be one png file per scaffold named '<ace_name>.<scaffold>.coverage.png' as well a file named '<ace_name>.coverage.png'" +
                        "  that plots all the coverage maps  for each scaffold side by side for easy comparisons.  " +
                        "The Scaffolds in the combined png will be ordered by size from left to right.", options, "Created by Pat Example");
    }

    /**
     * Builds three coverage series from the reads of every contig placed in the scaffold: all
     * reads, forward reads and the rest; contigs are fetched from the open datastore by id.
     */
    private static XYPlot createXYPlotFor(Scaffold scaffold, AceFileContigDataStore datastore) throws DataStoreException {
        List<Range> readRanges = new ArrayList<Range>();
        List<Range> forwardRanges = new ArrayList<Range>();
        List<Range> reverseRanges = new ArrayList<Range>();
        for(PlacedContig placedContig : scaffold.getPlacedContigs()){
            AceContig contig = datastore.get(placedContig.getContigId());
            NucleotideSequence consensusSequence = contig.getConsensusSequence();
            // A placed contig's begin is its offset in the scaffold, so adding it moves read
            // ranges from contig to scaffold coordinates; for example, a read at 100-199 in a
            // contig placed at 5000 becomes 5100-5199.
            long shiftAmount = placedContig.getBegin();
            StreamingIterator<AceAssembledRead> iter = null;
            try {
                iter = contig.getReadIterator();
                while(iter.hasNext()){
                    AceAssembledRead read = iter.next();
                    // The read's gapped contig range is converted to ungapped consensus positions,
                    // so gaps in the consensus do not stretch coverage.
                    Range.Builder readRangeBuilder = new Range.Builder(
                            AssemblyUtil.toUngappedRange(consensusSequence, read.getGappedContigRange()));
                    if(shiftAmount >0){
                        readRangeBuilder.shift(shiftAmount);
                    }
                    Range readRange = readRangeBuilder.build();
                    // Any direction other than FORWARD counts as reverse, so every read lands in
                    // exactly one strand list and also in the total list.
                    if(read.getDirection() == Direction.FORWARD){
                        forwardRanges.add(readRange);
                    }else{
                        reverseRanges.add(readRange);
                    }
                    readRanges.add(readRange);
                }
            }finally{
                // Closes the read iterator for this contig even when reading fails part way.
                IOUtil.closeAndIgnoreErrors(iter);
            }
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        // The order of adding sets the series indexes used below: 0 is total (red), 1 forward
        // (blue), 2 reverse (green).
        dataset.addSeries(createSeriesFor("total", CoverageMapFactory.create(readRanges)));
        dataset.addSeries(createSeriesFor("forward", CoverageMapFactory.create(forwardRanges)));
        dataset.addSeries(createSeriesFor("reverse", CoverageMapFactory.create(reverseRanges)));
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // Only lines are drawn, without a marker at each data point.
        renderer.setBaseShapesVisible(false);
        renderer.setSeriesPaint(0, Color.red);

        renderer.setSeriesPaint(1,Color.blue);
        renderer.setSeriesPaint(2,Color.green);
        renderer.setSeriesPaint(3,Color.BLACK);
        renderer.setSeriesPaint(4,Color.orange);

        // Gives every series in the dataset the same 1-pixel line width.
        for(int i=0; i<dataset.getSeriesCount(); i++){
            renderer.setSeriesStroke(i, new BasicStroke(1f));
        }


        // The x axis is labelled with the scaffold id, so subplots in the combined chart can be
        // told apart.
        XYPlot plot = new XYPlot(dataset, new NumberAxis(scaffold.getId()), new NumberAxis("Coverage"), renderer );
        plot.setBackgroundPaint(Color.white);
        return plot;
    }

    /**
     * Turns each coverage region into a flat step by adding a point at its begin and at its end
     * with the same depth.
     */
    private static XYSeries createSeriesFor(String id, CoverageMap<?> coverageMap) {
        XYSeries series = new XYSeries(id);
        for(CoverageRegion<?> region : coverageMap){
            Range range= region.asRange();
            // A region spanning 10-19 with depth 3 adds the points (10, 3) and (19, 3), so the
            // line is level across the region.
            series.add(range.getBegin(), region.getCoverageDepth());
            series.add(range.getEnd(), region.getCoverageDepth());
        }
        return series;
    }
}
