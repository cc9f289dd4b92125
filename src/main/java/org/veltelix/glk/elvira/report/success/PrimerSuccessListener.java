/*
 * Gathers per-well sequencing success and failure events and writes them to an Excel sheet with
 * one row per well, followed by a totals row. handleSuccess takes the well position from the
 * read's sequence name and the cloning system from the read's extent library, then gets or creates
 * that well's builder in the shared map and records a success or a failure. Call report only after
 * all events have been handled. It creates the cell styles, the header on row 0 and one sorted row
 * per well from row 1, then leaves a blank row before the totals.
 */
package org.veltelix.glk.elvira.report.success;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.veltelix.glk.Basecalls;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Extent;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.ImmutableWell;
import org.veltelix.glk.Library;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.PrimerSuccess;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.strat.RangeStrategy;
import org.veltelix.jillion.core.Range;

public class PrimerSuccessListener implements SuccessListener {

	/**
	 * Orders results by their well alone, so the TreeSet in writeReport keeps only one entry for
	 * wells that compare as equal.
	 */
	private static class PrimerSuccessSorter implements Comparator<PrimerSuccess>{

		@Override
		public int compare(PrimerSuccess o1, PrimerSuccess o2) {
			return o1.getWellSuccess().getWell().compareTo(o2.getWellSuccess().getWell());
		}
		
	}

	/**
	 * Holds one builder per well. handleSuccess fills it under a lock on this listener, and
	 * writeReport reads it.
	 */
	Map<Well, PrimerSuccess.Builder> map = new HashMap<Well, PrimerSuccess.Builder>();
	
	/**
	 * Skips four characters, then captures one character, two digits, a letter with two digits, a
	 * letter A-H, X or Z, and two digits. Only groups 4 and 5 are used, joined into a well name.
	 */
	static Pattern SEQ_NAME_PATTERN = Pattern.compile("^.{4}(.)(\\d{2})([A-Z]\\d{2})([A-HXZ])(\\d{2}).*");
	
	/**
	 * Key of the version-1 basecalls in the sequence's map of basecalls by version.
	 */
	private static final Integer ONE = Integer.valueOf(1);
	private RangeStrategy rangeStrategy;
	private static PrimerSuccessSorter SORTER = new PrimerSuccessSorter();
	
	/**
	 * Cell text written when a direction has no CLV or CLR features.
	 */
	private static final String UNKNOWN_COORDINATES =" [ , ]";
	
	
	/**
	 * These styles belong to the workbook being written and are set by setupStyles. They must
	 * exist before writeSuccess picks one.
	 */
	private HSSFCellStyle goodStyle;
	private HSSFCellStyle greatStyle;
	private HSSFCellStyle okStyle;
	private HSSFCellStyle notOkStyle;
	private HSSFCellStyle badStyle;
	public PrimerSuccessListener(RangeStrategy rangeStrategy) {
		
		this.rangeStrategy = rangeStrategy;
		
	}

	@Override
	public void handleSuccess(SuccessEvent successEvent) {
		SequenceRead sequenceRead = successEvent.getSource();
		Matcher matcher = SEQ_NAME_PATTERN.matcher(sequenceRead.getSequence().getName());
		// A read whose name does not match the pattern is ignored and counts neither as a success
		// nor as a failure.
		if(matcher.find()){
			int[] coords = Well.getCoordinatesForName(matcher.group(4)+matcher.group(5));
			Extent amplicon = sequenceRead.getExtent();
			
			Library library = amplicon.getLibrary();
			// Reads whose extent has no library are dropped, because the well needs a cloning
			// system.
			if(library !=null){
				CloningSystem cs = library.getCloningSystem();
				final Well well = new ImmutableWell(coords[0], coords[1], cs);
				PrimerSuccess.Builder success;
				// Get-or-create is locked so that two events for the same well cannot each put
				// their own builder and lose counts. The recording below runs outside the lock.
				synchronized (this) {
					if(!map.containsKey(well)){
						map.put(well, new PrimerSuccess.Builder(well));
					}
					success = map.get(well);
				}
				if(successEvent.isSuccess()){
					handleSuccess(successEvent, success);
				}else{
					handleFailure(successEvent, success);
				}
			}
		}
		
	}

	private void handleSuccess(SuccessEvent successEvent,
			PrimerSuccess.Builder success) {
		GlkSequence seq = successEvent.getSource().getSequence();
		// Average quality comes only from the version-1 basecalls.
		Basecalls version1Basecalls = seq.getBasesByVersion().get(ONE);
		Double averageQuality = version1Basecalls.getAverageQuality();
		Map<Feature.Type, Feature> features = seq.getFeaturesByType();
		// Either feature may be null if the sequence lacks that type. computeFeatureRangesFor
		// skips nulls later.
		Feature clr = features.get(Feature.Type.CLR);
		Feature clv = features.get(Feature.Type.CLV);
		
		success.addSuccess(successEvent.getDirection(), averageQuality, clr, clv);
	}

	private void handleFailure(SuccessEvent successEvent,
			PrimerSuccess.Builder success) {
		success.addFailure(successEvent.getDirection());
	}

	@Override
	public void report(String prefix) throws Exception {
		// Styles must be set up before writeReport, because writeSuccess uses them for the
		// success-rate cells.
		HSSFWorkbook wb = new HSSFWorkbook();
		
		
		setupStyles(wb);
		HSSFSheet sheet = wb.createSheet("report");
		createHeader(sheet);
		writeReport(sheet);
		FileOutputStream fileOut = new FileOutputStream(prefix+".primerSuccess.xls");
		wb.write(fileOut);
		fileOut.close();
	}

	private void writeReport(HSSFSheet sheet) {
		
		// Each builder is built once, and the results are sorted by well so the rows come out in
		// well order.
		SortedSet<PrimerSuccess> primerSuccesses = new TreeSet<PrimerSuccess>(SORTER);
		for(PrimerSuccess.Builder builder : map.values()){
			primerSuccesses.add(builder.build());
		}
		
		// A builder with a null well sums every well's result, and write labels that row TOTAL.
		PrimerSuccess.Builder totalSuccessBuilder = new PrimerSuccess.Builder(null);
		// Data rows start at 1 below the header. With three wells, rows 1 to 3 are filled, i ends
		// at 4, and ++i puts the totals on row 5, leaving row 4 blank.
		short i=1;
		for(PrimerSuccess primerSuccess : primerSuccesses){
			final HSSFRow row = sheet.createRow(i);
			write(primerSuccess, row);	
			totalSuccessBuilder.add(primerSuccess);
			i++;
		}
		//add a blank line to separate the totals
		
		write(totalSuccessBuilder.build(), sheet.createRow(++i));
		
	}
	/**
	 * Maps a rate in 0..1 to a colour band. For example, 0.72 fails the 0.5 and 0.65 tests and
	 * passes the 0.80 test, so it gets okStyle. A rate of 0.90 or more gets greatStyle.
	 */
	private HSSFCellStyle computeSuccessStyle(double successRate){
		
		if(successRate < .5D){
			return badStyle;
		}
		if(successRate < .65D){
			return notOkStyle;
		}
		if(successRate < .80d){
			return okStyle;
		}
		if(successRate < .90d){
			return goodStyle;
		}
		return greatStyle;
	}
	private void setupStyles(HSSFWorkbook wb) {
		badStyle = ElviraUtil.createBadStyle(wb);
		notOkStyle = ElviraUtil.createNotOkStyle(wb);
		okStyle = ElviraUtil.createOkStyle(wb);
		goodStyle = ElviraUtil.createGoodStyle(wb);
		greatStyle = ElviraUtil.createGreatStyle(wb);
	}

	/**
	 * The column indexes here must match the offsets used in write: 0-1 well, 2-7 forward, 8-13
	 * reverse, 14-17 total.
	 */
	protected void createHeader(HSSFSheet sheet) {
		HSSFRow header = sheet.createRow(0);
		
		String rangeDescription = rangeStrategy.getDescription();
		
		header.createCell(0).setCellValue(new HSSFRichTextString("well"));
		header.createCell(1).setCellValue(new HSSFRichTextString("name"));
		header.createCell(2).setCellValue(new HSSFRichTextString("Forward Success Rate"));
		header.createCell(3).setCellValue(new HSSFRichTextString("Forward # successes"));
		header.createCell(4).setCellValue(new HSSFRichTextString("Forward Total"));
		header.createCell(5).setCellValue(new HSSFRichTextString("Forward AVG Quality"));
		header.createCell(6).setCellValue(new HSSFRichTextString("Forward "+rangeDescription +" CLV"));
		header.createCell(7).setCellValue(new HSSFRichTextString("Forward "+rangeDescription +" CLR"));
		
		header.createCell(8).setCellValue(new HSSFRichTextString("Reverse Success Rate"));
		header.createCell(9).setCellValue(new HSSFRichTextString("Reverse # successes"));
		header.createCell(10).setCellValue(new HSSFRichTextString("Reverse Total"));
		header.createCell(11).setCellValue(new HSSFRichTextString("Reverse AVG Quality"));
		header.createCell(12).setCellValue(new HSSFRichTextString("Reverse "+rangeDescription +" CLV"));
		header.createCell(13).setCellValue(new HSSFRichTextString("Reverse "+rangeDescription +" CLR"));
		
		header.createCell(14).setCellValue(new HSSFRichTextString("Total Success Rate"));
		header.createCell(15).setCellValue(new HSSFRichTextString("Total # successes"));
		header.createCell(16).setCellValue(new HSSFRichTextString("Total Total"));
		header.createCell(17).setCellValue(new HSSFRichTextString("Total AVG Quality"));
	
	}

	
	/**
	 * With bassCol 1, forward success fills columns 2-5 with CLV and CLR in 6 and 7, and reverse
	 * fills 8-11 with CLV and CLR in 12 and 13. The well total goes in 14-17. The totals row
	 * leaves column 1 empty.
	 */
	private void write(PrimerSuccess primerSuccess, HSSFRow row){
		int bassCol =1;
		
		Well well = primerSuccess.getWellSuccess().getWell();
    	if(well !=null){
    		
    		row.createCell(bassCol-1).setCellValue(new HSSFRichTextString(well.getName()));
        	row.createCell(bassCol).setCellValue(new HSSFRichTextString(well.getCloningSystem().getName()));
    	}
    	else{
    		row.createCell(bassCol-1).setCellValue(new HSSFRichTextString("TOTAL"));
    	}
    	writeSuccess(row, bassCol+1, primerSuccess.getForwardSuccess());
    	
    	writeRanges(row, bassCol+5,primerSuccess.getForwardCLVs());
    	writeRanges(row, bassCol+6,primerSuccess.getForwardCLRs());
    	
    	writeSuccess(row, bassCol+7, primerSuccess.getReverseSuccess());
    	writeRanges(row, bassCol+11, primerSuccess.getReverseCLVs());
    	writeRanges(row, bassCol+12, primerSuccess.getReverseCLRs());
    	
    	writeSuccess(row, bassCol+13, primerSuccess.getWellSuccess());
    	
	}
	/**
	 * Turns the features into ranges, lets rangeStrategy reduce them to one range and writes it as
	 * "[ begin , end ]".
	 */
	private void writeRanges(HSSFRow row, int startCol, List<Feature> features){
		String range;
		if(features.size() ==0){
			range = UNKNOWN_COORDINATES;
		}else{
			range = displayRange(rangeStrategy.analyize(computeFeatureRangesFor(features)));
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
	 * Keeps only non-null features whose end5 is not past end3. A feature with end5 500 and end3
	 * 20 is dropped, not reversed.
	 */
	private List<Range> computeFeatureRangesFor(List<Feature> features){
		List<Range> ranges = new ArrayList<Range>();
		for(Feature f : features){
			if(f !=null){
				if(f.getEnd5() <= f.getEnd3()){
					ranges.add(Range.of(f.getEnd5(), f.getEnd3()));
				}
			}
		}
		return ranges;
	}
	
	/**
	 * Fills four adjacent cells from bassCol: rate as a percentage (0.5 becomes 50) coloured by
	 * band, success count, attempt count and average quality.
	 */
	protected void writeSuccess(HSSFRow row, int bassCol, Success sucess) {
		HSSFCell successRateCell = row.createCell(bassCol);
		
		HSSFCellStyle cellStyle = computeSuccessStyle(sucess.getSuccessRate());
		successRateCell.setCellStyle(cellStyle);
		successRateCell.setCellValue(sucess.getSuccessRate() * 100f);
		row.createCell(bassCol+1).setCellValue(sucess.getSuccessCount());
		row.createCell(bassCol+2).setCellValue(sucess.getAttemptCount());
		Double avgQuality = sucess.getAvgQuality();
		// A NaN average, which an empty tally can produce, is written as 0.
		row.createCell(bassCol+3).setCellValue(avgQuality.isNaN()? 0 : avgQuality.doubleValue());
	}

	

}
