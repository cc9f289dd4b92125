/*
 * Exports amplicon success reports, with one sheet per report named by its description, into the
 * column layout set by the base class header. Each row comes from one report entry, in description
 * order. A row holds the forward and reverse success and the amplicon's own success. For each
 * direction, the CLV and CLR cells show the span covered by that direction's usable reads.
 */
package org.veltelix.glk.elvira.flu.report.exporter;

import java.io.IOException;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.AmpliconSuccessReport;
import org.veltelix.glk.elvira.report.strat.RangeStrategy;

/**
 * Writes one row per amplicon success, sorted by description. Column 0 (well) holds an empty text,
 * as an amplicon has no single well; AmpliconSuccessReportExcelImporter reads a text there.
 */
public class AmpliconSuccessReportExcelExporter extends AbstractReportExcelExpoter<AmpliconSuccessReport>{

	
	public AmpliconSuccessReportExcelExporter(RangeStrategy rangeStrategy) {
		super(rangeStrategy);
		
	}
	/**
	 * Compares descriptions only, and the TreeSet uses this comparator, so entries with equal
	 * descriptions are kept just once.
	 */
	private static class AmpliconSuccessSorter implements Comparator<AmpliconSuccess>{

		@Override
		public int compare(AmpliconSuccess o1, AmpliconSuccess o2) {
			return o1.getDescription().compareTo(o2.getDescription());
		}
		
	}
	

	
	@Override
	protected String createSheetName(AmpliconSuccessReport successReport) {
		return successReport.getDescription();
	}
	@Override
	protected void writeReport(AmpliconSuccessReport successReport,
			HSSFSheet sheet) throws IOException {
			// Data starts at row 1 because the base class puts the header in row 0.
			short i=1;
			
			SortedSet<AmpliconSuccess> ampliconSuccesses = new TreeSet<AmpliconSuccess>(new AmpliconSuccessSorter());
			ampliconSuccesses.addAll(successReport.getEntries());
			for(AmpliconSuccess ampliconSuccess : ampliconSuccesses){
				
		        HSSFRow row = sheet.createRow(i);
		        int bassCol=1;
		        row.createCell(bassCol-1).setCellValue(new HSSFRichTextString(""));
		        row.createCell(bassCol).setCellValue(new HSSFRichTextString(ampliconSuccess.getDescription()));
		        
		        writeSuccess(row, bassCol+1, ampliconSuccess.getForwardSuccess());
		        // Columns 6 and 7 line up with the Forward CLV and CLR headers; the reverse values
		        // below go to 12 and 13.
		        row.createCell(bassCol+5).setCellValue(new HSSFRichTextString(computeRangeFor(ampliconSuccess,Feature.Type.CLV, SequenceDirection.FORWARD)));
		        
		        row.createCell(bassCol+6).setCellValue(new HSSFRichTextString(computeRangeFor(ampliconSuccess,Feature.Type.CLR, SequenceDirection.FORWARD)));

		        
			   
		        
		        writeSuccess(row, bassCol+7, ampliconSuccess.getReverseSuccess());
		        row.createCell(bassCol+11).setCellValue(new HSSFRichTextString(computeRangeFor(ampliconSuccess,Feature.Type.CLV, SequenceDirection.REVERSE)));
		        row.createCell(bassCol+12).setCellValue(new HSSFRichTextString(computeRangeFor(ampliconSuccess,Feature.Type.CLR, SequenceDirection.REVERSE)));
			      
		      
		        
		        // The amplicon success itself fills the Total columns 14-17.
		        writeSuccess(row, bassCol+13, ampliconSuccess);

		        

				i++;
			}
			
	}
	/**
	 * Finds the widest span of the feature type over all reads in the given direction whose trash
	 * is NONE, by taking the smallest end5 and the largest end3. Example: forward CLV features
	 * [20,400] and [35,450] give "[ 20 , 450 ]". Reverse reads and trashed reads are skipped.
	 */
	private String computeRangeFor(AmpliconSuccess ampliconSuccess,
			Feature.Type featureType, SequenceDirection direction) {
		 int minStart = Integer.MAX_VALUE;
		 int maxEnd = Integer.MIN_VALUE;
		 for(AmpliconExtent amplicon : ampliconSuccess.getAmplicons()){
			 for(SequenceRead sequenceRead :amplicon.getSequences()){
				 if(direction.equals(sequenceRead.getDirection())){
					 GlkSequence sequence = sequenceRead.getSequence();
					if(sequence.getTrash().equals(SangerTrash.NONE)){
				        Feature clr = sequence.getFeaturesByType().get(featureType);
				        int end5 = clr.getEnd5();
				        int end3 = clr.getEnd3();
				        if(end5 < minStart){
				        	minStart = end5;
				        }
				        if(end3 > maxEnd){
				        	maxEnd =end3;
				        }
					}
				 }
			 }
		 }
		// Both sentinels still in place means that no read qualified, so an empty pair is shown.
		if (minStart == Integer.MAX_VALUE && maxEnd == Integer.MIN_VALUE) {
			return "[ , ]";
		} else {
			return String.format("[ %d , %d ]", minStart, maxEnd);
		}
	}
	
	
}
