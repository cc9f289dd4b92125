package org.veltelix.glk.elvira.report.sample;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.report.DataType;
import org.veltelix.glk.elvira.report.ReportData;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TSVSampleReportWriter implements SampleReportWriter {

	OutputStream out;
	private final boolean alreadyExists;
	/**
	 * A date of 5 January 2009 prints as "05-Jan-2009".
	 */
	private static final DateTimeFormatter fmt = DateTimeFormat.forPattern("dd-MMM-yyyy");
	
	
	
	/**
	 * The header is skipped only when appending to a file that already exists.
	 */
	public TSVSampleReportWriter(File file, boolean append) throws FileNotFoundException{
		// only an appended-to file already has its header
		alreadyExists = append && file.exists();
		// The file is opened here, so open has nothing left to do.
		out = new FileOutputStream(file, append);
	}
	
	
	@Override
	public void close() {
		try {
			out.flush();
			out.close();
		} catch (IOException e) {

			// Failures while closing are printed, not thrown.
			e.printStackTrace();
		}

	}

	@Override
	public void nextSection(String databaseName) {
		//not implemented

	}

	@Override
	public void open() {
		//not implemented

	}

	@Override
	public void writeHeaders(List<String> headerColumns) {
		if(!alreadyExists){
			writeLine(headerColumns);
		}
	}

	@Override
	public void writeReportData(List<ReportData> reportData) {
		if(reportData != null){
			List<String> columns = new ArrayList<String>();
			for(ReportData data : reportData){
				// Every value must be a String; it is trimmed before it is checked or written.
				String datAsString = ((String) data.getData()).trim();
				
				if(data.getType().equals(DataType.DATE) && notJustAYear(datAsString)){
					columns.add(fmt.print(ElviraUtil.parseDate(datAsString)));
				}
				else{
					columns.add(datAsString);
				}				
			}
			writeLine(columns);
		}
		
	}

	/**
	 * True when digits end the value after a non-digit, as in "JAN-2009" or "5 Jan 2009"; a bare
	 * "2009" is false.
	 */
	private boolean notJustAYear(String datAsString) {
		return datAsString.matches(".*\\D\\d+");
	}

	/**
	 * Every column, the last included, is followed by a tab, and each line ends with "\n".
	 */
	private void writeLine(List<String> columns) {
		StringBuilder builder = new StringBuilder();
		
		for(String column : columns){
			builder.append(column)
				.append("\t");
		}
		builder.append("\n");
		try {
			// The bytes use the platform default charset.
			out.write(builder.toString().getBytes());
		} catch (IOException e) {
			throw new RuntimeException("error writing data to csv file", e);
		}

		
	}


}
