/*
 * Exports primer success reports, with one sheet per report. Each sheet has one row per well,
 * sorted by well, followed by a TOTAL row built by adding up every row's PrimerSuccess. CLV and
 * CLR cells come from the base class RangeStrategy, which reduces the ranges of a well's features
 * to a single range. main is a command-line tool: it reads database login, plate, prefix, host and
 * range-strategy options and opens a Hibernate session. It then builds a chain of success
 * listeners, collects reports for each plate through ElviraUtil, and exports them to the two
 * workbooks. Finally each listener writes its own report under the same prefix, and the session is
 * closed.
 */
package org.veltelix.glk.elvira.flu.report.exporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Feature;
import org.veltelix.glk.Well;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.status.reporter.published.FluHost;
import org.veltelix.glk.elvira.AcceptAllSequences;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.GLKHostSequenceFilter;
import org.veltelix.glk.elvira.PrimerSuccess;
import org.veltelix.glk.elvira.SequenceFilter;
import org.veltelix.glk.elvira.report.PrimerSuccessReport;
import org.veltelix.glk.elvira.report.strat.RangeStrategy;
import org.veltelix.glk.elvira.report.strat.RangeStrategyFactory;
import org.veltelix.glk.elvira.report.success.AbstractCollectionTypeBinner;
import org.veltelix.glk.elvira.report.success.AbstractPlateSuccessBinner;
import org.veltelix.glk.elvira.report.success.AbstractSubtypeTypeBinner;
import org.veltelix.glk.elvira.report.success.AfterDateFilter;
import org.veltelix.glk.elvira.report.success.BinnedSuccessListener;
import org.veltelix.glk.elvira.report.success.CompositeSuccessListener;
import org.veltelix.glk.elvira.report.success.FilteredSuccessListener;
import org.veltelix.glk.elvira.report.success.PlateSuccessFilter;
import org.veltelix.glk.elvira.report.success.PrimerSequenceSuccessReporter;
import org.veltelix.glk.elvira.report.success.ProbabilitySuccess;
import org.veltelix.glk.elvira.report.success.SuccessListener;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.Range;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;

public class PrimerSuccessReportExcelExporter extends AbstractReportExcelExpoter<PrimerSuccessReport>{

	public static final String DEFAULT_PREFIX = "primer_success_report";
	public static final RangeStrategyFactory.Type DEFAULT_RANGE_STRATEGY = RangeStrategyFactory.Type.AVERAGE;

	/**
	 * Text written to a CLV or CLR cell when there are no features of that kind.
	 */
	private static final String UNKNOWN_COORDINATES = " [ , ]";

	public PrimerSuccessReportExcelExporter(RangeStrategy rangeStrategy) {
		super(rangeStrategy);
	}
	/**
	 * Orders by well, and this comparator feeds a TreeSet, so successes for the same well collapse
	 * into one row.
	 */
	private static class PrimerSuccessSorter implements Comparator<PrimerSuccess>{

		@Override
		public int compare(PrimerSuccess o1, PrimerSuccess o2) {
			return o1.getWellSuccess().getWell().compareTo( o2.getWellSuccess().getWell());
		}
		
	}
	private static PrimerSuccessSorter SORTER = new PrimerSuccessSorter();

	@Override
	protected String createSheetName(PrimerSuccessReport successReport) {
		String name = successReport.getDescription();
		// Excel does not allow ? [ or ] in sheet names, so they are replaced: for example A?[1]
		// becomes A_(1).
		return name.replace('?', '_').replace('[', '(').replace(']', ')');
	}

	@Override
	protected void writeReport(PrimerSuccessReport successReport,
			HSSFSheet sheet) throws IOException {
			
			SortedSet<PrimerSuccess> primerSuccesses = new TreeSet<PrimerSuccess>(SORTER);
			primerSuccesses.addAll(successReport.getEntries());
			// Accumulates every written row. It is created with null, and write labels any row
			// whose well is null as TOTAL.
			PrimerSuccess.Builder totalSuccessBuilder = new PrimerSuccess.Builder(null);
			// Row 0 is the header. When the loop ends, i is one past the last data row, and the
			// total is written at i+1, which leaves one blank row before it.
			short i=1;
			for(PrimerSuccess primerSuccess : primerSuccesses){
				
		        HSSFRow row = sheet.createRow(i);
		        write(primerSuccess, row);
		        totalSuccessBuilder.add(primerSuccess);
				i++;
			}
			//write total now that we're done
			write(totalSuccessBuilder.build(), sheet.createRow(i+1));
			
	}
	/**
	 * Fills one row in the base class column layout: well name in column 0 and cloning system name
	 * in column 1, or TOTAL in column 0 with column 1 left empty when the well is null.
	 */
	private void write(PrimerSuccess primerSuccess, HSSFRow row) {
		  int bassCol=1;
	        Well well = primerSuccess.getWellSuccess().getWell();
	        if(well != null) {
		        row.createCell(bassCol-1).setCellValue(new HSSFRichTextString(well.getName()));
					        
		        row.createCell(bassCol).setCellValue(new HSSFRichTextString(well.getCloningSystem().getName()));
	        }else{
	        	 row.createCell(bassCol-1).setCellValue(new HSSFRichTextString("TOTAL"));
	        	
	        }
	        
	        writeSuccess(row, bassCol+1, primerSuccess.getForwardSuccess());
	        writeRanges(row,bassCol+5,primerSuccess.getForwardCLVs());
	        writeRanges(row,bassCol+6,primerSuccess.getForwardCLRs());
	        
	        writeSuccess(row, bassCol+7, primerSuccess.getReverseSuccess());
	        writeRanges(row,bassCol+11,primerSuccess.getReverseCLVs());
	        writeRanges(row,bassCol+12,primerSuccess.getReverseCLRs());
	        
	        writeSuccess(row, bassCol+13, primerSuccess.getWellSuccess());

	}


	/**
	 * An empty list writes the unknown text. Otherwise the usable feature ranges go through the
	 * range strategy, and the result is written as [ begin , end ].
	 */
	private void writeRanges(HSSFRow row, int startCol, List<Feature> features) {
		String range;
		if(features.size()==0){
			range=UNKNOWN_COORDINATES;
		}else{
			 List<Range> ranges = computeFeatureRangesFor(features);
			        range  =displayRange(getRangeStrategy().analyize(ranges));
		}

		row.createCell(startCol).setCellValue(new HSSFRichTextString(range));
		
	}
	
	private String displayRange(Range range){
		StringBuilder result = new StringBuilder();
		result.append("[ ");
		result.append(range.getBegin());
        result.append(" , ");
        result.append(range.getEnd());
        result.append(" ]");
		return result.toString();
	}
	
	/**
	 * Drops null features and any whose end5 lies past end3. Example: [10,500], null and [600,200]
	 * yield only 10..500.
	 */
	private List<Range> computeFeatureRangesFor(List<Feature> features){
		List<Range> ranges = new ArrayList<Range>();
		for(Feature f :features){
			if(f !=null && f.getEnd5()<=f.getEnd3()){
				ranges.add(Range.of(f.getEnd5(), f.getEnd3()));
			}
		}
		return ranges;
	}

	/**
	 * Each call builds new listener instances in a fixed-size list, so callers that need to add to
	 * it must copy it first.
	 */
	public static List<SuccessListener> createSuccessListeners(HibernateGLKHelper helper){
		return Arrays.<SuccessListener>asList( 
		        new PrimerSequenceSuccessReporter(helper.getExtentType(ExtentTypeName.SAMPLE), helper.getExtentAttributeType("species_code")) , 
		        new ProbabilitySuccess(helper) 
		        );
	}

	/**
	 * A ParseException prints the usage text and returns before any database work.
	 */
	public static void main(String[] args) throws Exception {
			Options options = new Options();
			ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
			
			options.addOption(new CommandLineOptionBuilder("host", "filter sequences for only the given Flu host")
					.build());
			// This option is required, so parsing fails with a ParseException when it is missing.
			options.addOption(new CommandLineOptionBuilder("plates", "comma separated list of plates")
			.isRequired(true)
			.build());
			options.addOption(new CommandLineOptionBuilder("prefix", 
					String.format("file prefix for all files created (default : %s)" ,DEFAULT_PREFIX))
					
					.build());
			options.addOption(new CommandLineOptionBuilder("rangeStrategy", 
					String.format("strategy to used to compute CLR and CLV report data%scurrent options include:%s%s(default : %s)" ,
							System.getProperty("line.separator"),
							Arrays.toString(RangeStrategyFactory.Type.values()),
							System.getProperty("line.separator"),
							DEFAULT_RANGE_STRATEGY)
							)					
					.build());
			options.addOption(CommandLineUtils.createHelpOption());
			
			try {
				CommandLine commandLine= CommandLineUtils.parseCommandLine(options, args);

				ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine,
						System.console());
				String plates = commandLine.getOptionValue("plates");
				String prefix = commandLine.hasOption("prefix") ? 
						commandLine.getOptionValue("prefix") : 
						DEFAULT_PREFIX;

				// The value is upper-cased before Enum.valueOf, so average also works. An unknown
				// name throws IllegalArgumentException, which the ParseException handler below
				// does not catch.
				RangeStrategy rangeStrategy = RangeStrategyFactory.getRangeStrategy(RangeStrategyFactory.Type.valueOf(
						commandLine.hasOption("rangeStrategy")?
						commandLine.getOptionValue("rangeStrategy").toUpperCase():
							DEFAULT_RANGE_STRATEGY.toString()));
								
				Session session =new CTMElviraGLKSessionBuilder(auth).build();
				final HibernateGLKHelper helper = new HibernateGLKHelper(session);

				// Without the host option, every sequence is accepted.
				SequenceFilter filter = commandLine.hasOption("host")?
						new GLKHostSequenceFilter(helper,FluHost.getHostFor(commandLine.getOptionValue("host"))): 
							new AcceptAllSequences();
						List<Integer> plateIds = new ArrayList<Integer>();
						// Each comma-separated part must be a plain integer. For example, "12, 13"
						// makes Integer.parseInt throw NumberFormatException because of the space.
						for(String plateAsString:plates.split(",")){
							plateIds.add(Integer.parseInt(plateAsString));
						}

				final long start = System.currentTimeMillis();
				DateTime currentDate = new DateTime(start);
				// One week before the run start. It is used both as the date filter bound and in
				// the composite name <lastWeek>_to_<today>.
				LocalDate lastWeek = currentDate.minusWeeks(1).toLocalDate();

				
				PrimerSuccessReportExcelExporter exporter = new PrimerSuccessReportExcelExporter(rangeStrategy);
				List<PrimerSuccessReport> reports = new ArrayList<PrimerSuccessReport>();
				
				List<SuccessListener> listeners = new ArrayList<SuccessListener>();
				// A single top-level listener: the date filter wraps the plate filter, which wraps
				// a composite holding one listener binned by plate. Each plate bin gets its
				// listeners from createDesiredSuccessListeners.
				listeners.add(new FilteredSuccessListener(new AfterDateFilter(lastWeek), 
				        new FilteredSuccessListener(new PlateSuccessFilter(plateIds),
				                new CompositeSuccessListener(lastWeek + "_to_" + currentDate.toLocalDate(), Arrays.<SuccessListener>asList(
				                        new BinnedSuccessListener(new AbstractPlateSuccessBinner("byPlate") {					

				                    @Override
				                    protected List<SuccessListener> buildSuccessListenersForABin() {
				                        return PrimerSuccessReportExcelExporter.createDesiredSuccessListeners(helper);
				                    }
				                })                    
				                        )
				                ))));
				
				// Reports from all plates go into one list, and the same listeners are passed to
				// ElviraUtil for every plate.
				for(Integer plate : plateIds){
					reports.addAll(
							ElviraUtil.getWellMapForPlateFromPlateTable(
									plate.intValue()
									, helper, 
									listeners, filter));
				}
				
				// The session stays open through the export and the listener reports, and it is
				// closed even if either of them throws.
				try{
					exporter.export(reports, prefix);
					// Listeners write their own output under the same prefix, after the workbooks
					// are saved.
					for(SuccessListener successListener : listeners){
						successListener.report(prefix);
					}
					
				}finally{
					session.close();
				}				
				final long end = System.currentTimeMillis();
				// Elapsed milliseconds since start, printed both as a raw number and as a joda
				// Period.
				final long duration = end-start;
				Period p = new Period(duration);
				
				System.out.println("took = "+duration +" = " + p);
				
			} catch (ParseException e) {
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("primerSuccessReport -D <db> [OPTIONS]", options);
				return;
			}
	}
	
	/**
	 * Returns the default listeners plus two binned listeners, one by collection and one by
	 * subtype. Each of their bins gets a fresh default set from createSuccessListeners.
	 */
	private static List<SuccessListener> createDesiredSuccessListeners(
            final HibernateGLKHelper helper) {
        List<SuccessListener> listeners = new ArrayList<SuccessListener>();
        // The list is copied into an ArrayList because createSuccessListeners returns a fixed-size
        // list that cannot take the adds below.
        listeners.addAll(createSuccessListeners(helper)); //default set
        
        listeners.add(new BinnedSuccessListener(
                new AbstractCollectionTypeBinner(helper, "byCollection") {                  

            @Override
            protected List<SuccessListener> buildSuccessListenersForABin() {
                return PrimerSuccessReportExcelExporter.createSuccessListeners(helper); //default set
            }
        }));
        listeners.add(new BinnedSuccessListener(
                new AbstractSubtypeTypeBinner( helper, "bySubtype") {           

            @Override
            protected List<SuccessListener> buildSuccessListenersForABin() {
                return PrimerSuccessReportExcelExporter.createSuccessListeners(helper); //default set
            }
        }));
        return listeners;

    }



	
}
