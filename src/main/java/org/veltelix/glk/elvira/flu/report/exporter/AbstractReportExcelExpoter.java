/*
 * Base class for exporters that write a collection of reports into two Excel (.xls, HSSF)
 * workbooks. Reports whose description is T followed by digits go to one file, and all other
 * reports go to a ByType file. Each report becomes one sheet: a shared header row, then data rows
 * that the subclass writes through writeReport, using writeSuccess for the success columns.
 * writeSuccess colours the rate cell with one of five styles chosen by the rate. setupStyles
 * rebuilds these styles for each workbook, so writeSuccess only works during a writeReport call.
 * The RangeStrategy given at construction supplies the CLV and CLR header text, and subclasses can
 * read it through getRangeStrategy.
 */
package org.veltelix.glk.elvira.flu.report.exporter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.report.Report;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.strat.RangeStrategy;

public abstract class AbstractReportExcelExpoter<T extends Report<?>> {

	/**
	 * HSSF cell styles belong to the workbook that created them, so setupStyles replaces all five
	 * fields before each workbook gets its sheets.
	 */
	private HSSFCellStyle goodStyle,greatStyle,okStyle,notOkStyle,badStyle;

	private RangeStrategy rangeStrategy;
	public AbstractReportExcelExpoter(RangeStrategy rangeStrategy){
		this.rangeStrategy = rangeStrategy;
	}
	/**
	 * Passes the fixed prefix successReport.xls, to which the two-file export then appends its own
	 * suffixes.
	 */
	public void export(Collection<T> report) throws IOException{
		export(report,"successReport.xls");
	}

	public void export(Collection<T> reports,String prefix) throws IOException{
		Collection<T> generalReports = new ArrayList<T>();
		Collection<T> typeReports = new ArrayList<T>();
		for(T report : reports){
			// String.matches must match the whole description: T7 or T123 go to the general
			// workbook, while T7a or byPlate go to the ByType one.
			if(report.getDescription().matches("T\\d+")){
				generalReports.add(report);
			}else{
				typeReports.add(report);
			}
		}
		// Both files are written even when one of the lists is empty.
		writeWorkBook(generalReports,prefix +".xls");
		writeWorkBook(typeReports,prefix +".ByType.xls");
	}
	private void writeWorkBook(Collection<T> report, String fileName)
			throws IOException, FileNotFoundException {
		HSSFWorkbook workbook = new HSSFWorkbook();
		// Must run before the loop, because writeSuccess reads the style fields and styles from an
		// earlier workbook cannot be used in this one.
		setupStyles(workbook);
		for(T successReport: report){			
			String sheetName = createSheetName(successReport);
			System.out.println("creating sheet name=" +sheetName);
			// POI rejects a sheet name the workbook already holds, so two reports in one file that
			// map to the same sheet name make this call throw.
			HSSFSheet sheet = workbook.createSheet(sheetName);
			// The header takes row 0, so writeReport implementations start their data at row 1.
			createHeader(sheet);
			writeReport(successReport, sheet);
		}
		FileOutputStream fileOut = new FileOutputStream(fileName);		
		workbook.write(fileOut);
		fileOut.close();
	}
	protected abstract String createSheetName(T successReport);

	protected abstract void writeReport( T successReport, HSSFSheet sheet) throws IOException;
	
	/**
	 * Lays out 18 columns: 0 well, 1 name, 2-5 forward rate, successes, total and quality, 6-7
	 * forward CLV and CLR, 8-13 the same for reverse, and 14-17 the totals. Subclasses must write
	 * their cells at these same offsets.
	 */
	protected void createHeader(HSSFSheet sheet){
		HSSFRow row = sheet.createRow(0);
		String rangeDescription = rangeStrategy.getDescription();
		row.createCell(0).setCellValue(new HSSFRichTextString("well"));
        row.createCell(1).setCellValue(new HSSFRichTextString("name"));
        int count = 2;
        String prefix="Forward";
        
        
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" Success Rate"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" # successes"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" Total"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" AVG Quality"));

        row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" "+rangeDescription +" CLV"));
        row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" "+ rangeDescription+" CLR"));
        
        prefix="Reverse";
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" Success Rate"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" # successes"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" Total"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" AVG Quality"));

        row.createCell(count++).setCellValue(new HSSFRichTextString(prefix +" " + rangeDescription +" CLV"));
        row.createCell(count++).setCellValue(new HSSFRichTextString(prefix +" "+ rangeDescription+" CLR"));
        
        prefix="Total";
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" Success Rate"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" # successes"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" Total"));
		row.createCell(count++).setCellValue(new HSSFRichTextString(prefix+" AVG Quality"));

        
	}
	/**
	 * Writes four adjacent cells from bassCol: the rate as a percent, the success count, the
	 * attempt count and the average quality. Example: a rate of 0.72 gets okStyle and is shown as
	 * 72.0.
	 */
	protected void writeSuccess(HSSFRow row, int bassCol, Success sucess) {
		HSSFCell successRateCell = row.createCell(bassCol);
		HSSFCellStyle cellStyle = computeSuccessStyle(sucess.getSuccessRate());
		successRateCell.setCellStyle(cellStyle);
		successRateCell.setCellValue(sucess.getSuccessRate()*100.0F);
		row.createCell(bassCol+1).setCellValue(sucess.getSuccessCount());
		row.createCell(bassCol+2).setCellValue(sucess.getAttemptCount());
		Double avgQuality = sucess.getAvgQuality();
		// A NaN average is written as 0, so the cell always holds a number.
		row.createCell(bassCol+3).setCellValue(avgQuality.isNaN() ? 0 : avgQuality.doubleValue());				
	}
	/**
	 * Thresholds apply to a 0..1 rate and each bound is exclusive: below 0.5 is bad, below 0.65
	 * not ok, below 0.8 ok, below 0.9 good, and anything else great. A rate of exactly 0.8 is
	 * good.
	 */
	private HSSFCellStyle computeSuccessStyle(double successRate) {
		if(successRate<.5d){
			return badStyle;
		}
		if(successRate<.65d){
			return notOkStyle;
		}
		if(successRate<.8d){
			return okStyle;
		}
		if(successRate<.9d){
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
	public RangeStrategy getRangeStrategy() {
		return rangeStrategy;
	}
}
