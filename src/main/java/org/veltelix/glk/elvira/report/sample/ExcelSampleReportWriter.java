/*
 * Writes report rows into an in-memory HSSF workbook and saves the whole workbook to one file on
 * close. open loads the existing file or starts a new workbook and creates the date style.
 * nextSection adds a sheet and makes it current, so it must run before any headers or rows are
 * written. Cells holding a full date are stored as real dates, and all other values as text.
 */
package org.veltelix.glk.elvira.report.sample;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.report.DataType;
import org.veltelix.glk.elvira.report.ReportData;
import org.joda.time.DateTime;

public class ExcelSampleReportWriter implements SampleReportWriter {

	/**
	 * Year-only and month-year forms count as incomplete dates; the month forms need exactly three
	 * uppercase letters and allow spaces around the hyphen, as in "JAN - 09".
	 */
	private static Pattern FOUR_DIGIT_YEAR_ONLY_PATTERN = Pattern.compile("\\d{4}");
	private static Pattern MONTH_AND_FOUR_DIGIT_YEAR_ONLY_PATTERN = Pattern.compile("[A-Z]{3}\\s*-\\s*\\d{4}");
	private static Pattern TWO_DIGIT_YEAR_ONLY_PATTERN = Pattern.compile("\\d{2}");
	private static Pattern MONTH_AND_TWO_DIGIT_YEAR_ONLY_PATTERN = Pattern.compile("[A-Z]{3}\\s*-\\s*\\d{2}");
		
	private final File outputFile;
	private HSSFWorkbook workBook;
	private HSSFSheet currentSheet;
	private HSSFCellStyle dateStyle;
	
	
	public ExcelSampleReportWriter(File outputFile){
		this.outputFile = outputFile;		
	}
	
	@Override
	public void close() {
		
		try {
			FileOutputStream fileOut = new FileOutputStream(outputFile);
			workBook.write(fileOut);
			fileOut.close();
		} catch (IOException e) {
			throw new RuntimeException("error writing workbook to file",e);
		}

	}

	

	@Override
	public void nextSection(String databaseName) {
		//create new sheet in same workbook
		currentSheet = workBook.createSheet(databaseName);		
	}

	@Override
	public void writeHeaders(List<String> headerColumns) {
		// Headers always go to row 0 of the current sheet, one cell per name in list order.
		HSSFRow headerRow = currentSheet.createRow(0);		
		for(int i =0; i<headerColumns.size();i++){
			headerRow.createCell(i).setCellValue(new HSSFRichTextString(headerColumns.get(i)));
		}		
		
	}

	@Override
	public void writeReportData(List<ReportData> reportData) {
		if(reportData != null){
			writeRow(reportData);
		}

	}

	private void writeRow(List<ReportData> reportData) {
		// Rows are appended after the last used row, so after a header the first data row is 1 and
		// the next is 2.
		int lastRowWritten = currentSheet.getLastRowNum();		
		HSSFRow hssfRow = currentSheet.createRow(lastRowWritten + 1);
		for(int i=0; i<reportData.size();i++){
			
			ReportData cellData =reportData.get(i);
			// Every cell value must be a String, since other data types fail this cast.
			String value = (String) cellData.getData();
			HSSFCell cell = hssfRow.createCell(i);
			
			// Partial dates such as "2009" or "MAR-2009" skip parsing and are written as text.
			if(cellData.getType() == DataType.DATE && isCompleteDate(value)){
				
				try{
					String dateAsString =value.trim();
					// Runs of whitespace collapse to one space before parsing, so "12  MAR 2009"
					// is parsed as "12 MAR 2009".
					dateAsString = dateAsString.replaceAll("\\s+", " ");
					DateTime date = ElviraUtil.parseDate(dateAsString);
				
					cell.setCellValue(date.toDate());
					cell.setCellStyle(dateStyle);
					
				}catch(IllegalArgumentException e){
					//unparseable date: write it as plain text
					cell.setCellValue(new HSSFRichTextString(value));
				}
			}
			else{
				cell.setCellValue(new HSSFRichTextString(value));
			}
			
		}
		
	}

	private boolean isCompleteDate(String dateString) {
		String trimmedDateString = dateString.trim();
		
		// A value is complete unless it fully matches one of the four partial patterns, so
		// lowercase "Jan-2009" counts as complete.
		return !(FOUR_DIGIT_YEAR_ONLY_PATTERN.matcher(trimmedDateString).matches()
				|| MONTH_AND_FOUR_DIGIT_YEAR_ONLY_PATTERN.matcher(trimmedDateString).matches()
				|| TWO_DIGIT_YEAR_ONLY_PATTERN.matcher(trimmedDateString).matches()
				|| MONTH_AND_TWO_DIGIT_YEAR_ONLY_PATTERN.matcher(trimmedDateString).matches());
	}

	@Override
	public void open() {
		// An existing file is reopened, so new sheets are added beside its current ones; a read
		// failure surfaces as IllegalArgumentException naming the file.
		if(outputFile.exists()){
			
			try {
				workBook= new HSSFWorkbook(new FileInputStream(outputFile));
			} catch (IOException e) {
				throw new IllegalArgumentException("error reading file "+ outputFile);
			}
		}
		else{
			workBook = new HSSFWorkbook();
		}
		
		// The style belongs to this workbook, so it is created again on every open.
		dateStyle = workBook.createCellStyle();


		dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("d-mmm-yy"));
		
		
	}

}
