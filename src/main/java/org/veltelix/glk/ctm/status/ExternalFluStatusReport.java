/*
 * Builds a Flu collection status workbook across one or more project databases and emails it. For
 * each login it opens a session, resolves every CTM reference to its sample and that sample's
 * first collection parent, and keeps per-collection counts in a StatusStruct. It then splits
 * collections into ongoing and other, and writeStatusTable writes each group as a table on a sheet
 * named after the project, using cell styles shared by all sheets. The finished workbook goes to a
 * temporary file, which is attached to the email.
 */
package org.veltelix.glk.ctm.status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.commonx.net.EmailBuilder;
import org.veltelix.commonx.net.JCVIEmailBuilder;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.joda.time.Period;
import org.joda.time.format.ISODateTimeFormat;

/**
 *<pre>
 * Builds an Excel workbook with the number of samples received per Flu
 * collection and their current CTM status, one sheet per project,
 * and emails it as an attachment.
 * The counts are put in these bins: 
 * <ol><li>Finished</li>
 * <li>In Progress</li>
 * <li>Published</li>
 * </ol>
 * <p>
 * Deprecated collections are skipped.
 *
 */
public class ExternalFluStatusReport {
	
	/**
	 * Prefix of the attachment name when -n is absent; the run date and .xls are appended to it.
	 */
	private static String DEFAULT_ATTACHMENT_NAME ="Influenza_weekly_updates";


	/**
	 * Checked mail and I/O errors propagate out of main; only ParseException is caught, and it
	 * prints usage.
	 */
	public static void main(String[] args) throws HibernateException, IOException, AddressException, MessagingException  {
		Options options = new Options();
		ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options, true);
		options.addOption(new CommandLineOptionBuilder("n", "file attachment name (DEFAULT : "+DEFAULT_ATTACHMENT_NAME +"<date> )").longName("name").build());
		options.addOption(new CommandLineOptionBuilder("to", "comma separated list of email addresses to send email to").isRequired(true).build());
		options.addOption(new CommandLineOptionBuilder("s", "subject of email").longName("subject").isRequired(true).build());
		options.addOption(new CommandLineOptionBuilder("m", "message body of email").longName("message").isRequired(true).build());
		options.addOption(new CommandLineOptionBuilder("from", "email addresses to send email from").isRequired(true).build());
		options.addOption(new CommandLineOptionBuilder("cc", "email addresses to CC email to").build());
		options.addOption(new CommandLineOptionBuilder("bcc", "email addresses to BCC email to").build());
		long startTime = System.currentTimeMillis();
		
		options.addOption(CommandLineUtils.createHelpOption());
		
		try{
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			if(commandLine.hasOption("h")){
				printHelp(options);
				System.exit(0);
			}
			// Extra rows allowed between the ongoing table and the completed one. The ongoing
			// table takes a header, one row per collection and a totals row, so with 3 ongoing
			// collections it fills rows 0 to 4, and the completed table starts at 4 + 3 = 7, which
			// leaves rows 5 and 6 blank.
			int nextRow=4;
			
			
	        // Create a new workbook and a sheet 
	        HSSFWorkbook workbook=new HSSFWorkbook();
	        
	        //worksheet formatting
			HSSFCellStyle headerStyle = workbook.createCellStyle();
	        // Bold font with thin black borders on all sides; used for header and totals rows.
	        HSSFFont font = workbook.createFont();  
	        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);  
	        headerStyle.setFont(font); 
	        headerStyle.setBorderBottom(CellStyle.BORDER_THIN);
	        headerStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	        headerStyle.setBorderTop(CellStyle.BORDER_THIN);
	        headerStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
	        headerStyle.setBorderLeft(CellStyle.BORDER_THIN);
	        headerStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
	        headerStyle.setBorderRight(CellStyle.BORDER_THIN);
	        headerStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
	        
	        // Same borders as the header but a red, non-bold font; used for data rows of
	        // collections that are not ongoing.
	        HSSFCellStyle completedStyle = workbook.createCellStyle();
	        HSSFFont redFont = workbook.createFont();  
	        redFont.setColor(IndexedColors.RED.getIndex());
	        completedStyle.setBorderBottom(CellStyle.BORDER_THIN);
	        completedStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	        completedStyle.setBorderTop(CellStyle.BORDER_THIN);
	        completedStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
	        completedStyle.setBorderLeft(CellStyle.BORDER_THIN);
	        completedStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
	        completedStyle.setBorderRight(CellStyle.BORDER_THIN);
	        completedStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
	        completedStyle.setFont(redFont);
	        
	        // Borders only, with the default font; used for data rows of ongoing collections.
	        HSSFCellStyle normalStyle = workbook.createCellStyle();
	        normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
	        normalStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	        normalStyle.setBorderTop(CellStyle.BORDER_THIN);
	        normalStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
	        normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
	        normalStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
	        normalStyle.setBorderRight(CellStyle.BORDER_THIN);
	        normalStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
	        
			// Each login gets its own sheet and session, while the workbook and styles are shared
			// across all of them.
			for(ProjectDbAuthorizer auth : ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine, System.console())){
		        HSSFSheet workSheet= workbook.createSheet(auth.getProject());
				Session session = new CTMElviraGLKSessionBuilder(auth).build();

				CTMHelper ctmHelper = new HibernateCTMHelper(session);
				GLKHelper glkHelper = new HibernateGLKHelper(session);

				ExtentType collectionType = glkHelper.getExtentType(ExtentTypeName.COLLECTION);
				ExtentAttributeType commonName = glkHelper.getExtentAttributeType("common_name");
				ExtentAttributeType origin = glkHelper.getExtentAttributeType("origin");
				ExtentAttributeType deprecatedCollection = glkHelper.getExtentAttributeType("deprecated");
				ExtentAttributeType plannedSize = glkHelper.getExtentAttributeType("expected_total");
				ExtentAttributeType collectionStatus = glkHelper.getExtentAttributeType("status");
				ExtentAttributeType collaborator = glkHelper.getExtentAttributeType("pi");



				// A TreeMap without a comparator orders keys by Extent's natural ordering, which
				// also fixes the row order of the tables.
				Map<Extent, StatusStruct> map= new TreeMap<Extent,StatusStruct>();
				//compute the status counts of each collection
				for(Reference reference : ctmHelper.getReferences()){
					EUID extentId = reference.getExtentId();
					// References with no extent id are skipped.
					if(extentId!=null){
						//only count samples
						SampleExtent sample = (SampleExtent)glkHelper.getExtent(extentId);
						if(sample!=null){
							Extent collection =  sample.getFirstParentWhoseTypeIs(collectionType);
							// A collection that carries the deprecated attribute is left out
							// whatever the attribute's value, so none of its samples are counted.
							if(!collection.hasAttribute(deprecatedCollection)){
								// The first sample seen for a collection creates that collection's
								// zeroed counters.
								if(!map.containsKey(collection)){
									map.put(collection, new StatusStruct());
								}
								StatusStruct struct = map.get(collection);
								String statusName = reference.getStatus().getName();
								// Names such as Validation or Submitted count as Finished, and the
								// full mapping is in FluStatusBin. On Hold names still raise the
								// received count but fall in no column bin.
								FluStatusBin bin = FluStatusBin.getClosureReportStatusFor(statusName);
								struct.increment(bin);
							}
						}
					}

				}
				
				Map<Extent,StatusStruct> onGoingMap =new TreeMap<Extent, StatusStruct>();
				Map<Extent,StatusStruct> completedMap =new TreeMap<Extent, StatusStruct>();
				for(Map.Entry<Extent, StatusStruct> entry: map.entrySet()){
					// Only a status value equal to "ongoing" after trimming goes in the first
					// table; any other value, such as "Ongoing", goes in the completed table.
					if(entry.getKey().getAttribute(collectionStatus).getValue().trim().equals("ongoing")){
						onGoingMap.put(entry.getKey(), entry.getValue());
					}else{
						completedMap.put(entry.getKey(), entry.getValue());
					}
				}
				
				// The ongoing table starts at row 0 in the normal style; an empty map writes
				// nothing.
				writeStatusTable(commonName, plannedSize,
						collectionStatus, collaborator, origin, onGoingMap,
						workSheet, headerStyle, normalStyle, 0);
				
				//blank lines
				System.out.printf("%n%n%n");
				// The offset uses onGoingMap's size even when that map is empty, in which case the
				// completed table starts at row 4.
				writeStatusTable(commonName, plannedSize,
						collectionStatus, collaborator, origin, completedMap,
						workSheet, headerStyle, completedStyle, nextRow+onGoingMap.size());

				
				// Each project's session is closed before the next login's session is opened.
				session.close();
				
			}
			
			String filename;
			if(commandLine.hasOption("n")){
				filename = commandLine.getOptionValue("n");
			}else{
				// The default name is the prefix, a hyphen, today's date as yyyy-MM-dd from Joda's
				// ISO date format, then .xls.
				filename = String.format("%s-%s.xls",DEFAULT_ATTACHMENT_NAME, ISODateTimeFormat.date().print(System.currentTimeMillis()));
			}
			
	        File tmpFile = File.createTempFile("FluClosureStatus", null);
	        OutputStream out= new FileOutputStream(tmpFile);
	        workbook.write(out);
			
	        out.flush();
	        out.close();
	        
			
			System.out.println("sending email...");
			// Addresses are split on commas without trimming, so any space after a comma stays in
			// the address string.
			EmailBuilder builder = new JCVIEmailBuilder(ElviraUtil.GLK_EMAIL_SERVICE_ACCOUNT, commandLine.getOptionValue("from"))
			.addRecipients(commandLine.getOptionValue("to").split(","))
			.subject(commandLine.getOptionValue("s"))
			.message(commandLine.getOptionValue("m"))
			.attachFile(tmpFile, filename);
			if(commandLine.hasOption("cc")){
				builder.addCCRecipients(commandLine.getOptionValue("cc").split(","));
			}
			if(commandLine.hasOption("bcc")){
				builder.addBCCRecipients(commandLine.getOptionValue("bcc").split(","));
			}
			builder.send();
			long end = System.currentTimeMillis();
			// Elapsed time is printed with Joda Period's toString, an ISO 8601 duration such as
			// PT12.345S.
			System.out.println(new Period((end-startTime)));
		} catch (ParseException e1) {
			printHelp(options);
		}
		
	}

	/**
	 * Writes one table starting at rowOffset: a header row, one data row per collection in map
	 * order, then a totals row. Columns 4 to 8 come from computeCollectionCountsString, and totals
	 * are summed into a fresh StatusStruct as the rows are written. When the map is empty it
	 * returns without touching the sheet, so an empty group gets no header and no totals.
	 */
	private static void writeStatusTable(ExtentAttributeType commonName,
			ExtentAttributeType plannedSize, ExtentAttributeType collectionStatus,
			ExtentAttributeType collaborator, ExtentAttributeType origin,
			Map<Extent, StatusStruct> map, HSSFSheet worksheet, HSSFCellStyle headerStyle,HSSFCellStyle dataStyle, int rowOffset) {
		StatusStruct totalStatus = new StatusStruct();

		if(map.isEmpty()){
			return;
		}
		int counter=0;
		HSSFRow row = worksheet.createRow(rowOffset);
		row.setRowStyle(headerStyle);
		// The ten tab-separated names fix the column layout of every row: columns 0 to 3 are
		// descriptive, 4 to 8 are counts and 9 is status.
		for(String col : "Institution	Collaborator	Origin	Approved	Received	Finished	In Progress	Published	Total	Status".split("\t")){
			HSSFCell cell = row.createCell(counter++);
			cell.setCellStyle(headerStyle);
			cell.setCellValue(new HSSFRichTextString(col));
		}
		// counter now numbers data rows from 1, which puts the first collection just under the
		// header and the totals row just after the last collection.
		counter=1;
		for(Map.Entry<Extent, StatusStruct> entry : map.entrySet()){
			//Institution	Collaborator	Origin	Approved	Received	Finished	In Progress	Published	Total	Status
			Extent collection = entry.getKey();
			row = worksheet.createRow(rowOffset+counter);
			// The institution cell is the trimmed common name followed by the collection reference
			// in parentheses.
			String institutionCol = new StringBuilder(collection.getAttribute(commonName).getValue().trim())
			.append(" (")
			.append(collection.getReference())
			.append(")")
			.toString();
			row.createCell(0).setCellValue(new HSSFRichTextString(institutionCol));
			row.createCell(1).setCellValue(new HSSFRichTextString(collection.getAttribute(collaborator).getValue()));
			ExtentAttribute originAttribute = collection.getAttribute(origin);
			// A missing origin attribute shows as "?".
			row.createCell(2).setCellValue(new HSSFRichTextString(originAttribute==null?"?":originAttribute.getValue()));

			ExtentAttribute attribute = collection.getAttribute(plannedSize);
			// A missing expected_total shows as "?"; otherwise the trimmed value must parse as an
			// int, or NumberFormatException ends the run.
			if(attribute==null){
				row.createCell(3).setCellValue((new HSSFRichTextString("?")));
			}else{
				row.createCell(3).setCellValue(Integer.parseInt(attribute.getValue().trim()));
			}
			String collectionCounts = computeCollectionCountsString(entry.getValue());
			// Splitting drops the trailing empty field, so counts has five entries (received,
			// finished, in progress, published, total), written to columns 4 to 8.
			String[] counts=collectionCounts.split("\t");
			for(int i=0;i<counts.length;i++){
				row.createCell(4+i).setCellValue(Integer.parseInt(counts[i]));
			}
			// Adds this collection's per-bin counts to the running totals. totalStatus starts with
			// the same three bins at zero, so get never returns null here.
			for(Map.Entry<FluStatusBin, Integer> collectionEntry : entry.getValue().map.entrySet()){
				totalStatus.map.put(collectionEntry.getKey(), totalStatus.map.get(collectionEntry.getKey()) + collectionEntry.getValue());
			}
			// received is added separately because it also counts samples in bins that have no
			// column.
			totalStatus.received += entry.getValue().received;
			
			// The status text goes in column 4 + 5 = 9.
			row.createCell(4+counts.length).setCellValue(new HSSFRichTextString(collection.getAttribute(collectionStatus).getValue()));
			counter++;
			// Styles all ten cells, 0 to 9; each of them was created above.
			for(int i=0;i<=4+counts.length;i++){
				row.getCell(i).setCellStyle(dataStyle);
			}
			
		}
		
		//do totals row
		String[] totalCounts = computeCollectionCountsString(totalStatus).split("\t");
		// The totals row sits directly under the last data row, entirely in header style.
		row = worksheet.createRow(rowOffset+counter);
		row.createCell(0).setCellValue(new HSSFRichTextString("TOTAL"));
		row.getCell(0).setCellStyle(headerStyle);
		// Empty styled cells carry the border across columns 1 to 3 and, further down, the status
		// column.
		row.createCell(1).setCellStyle(headerStyle);
		row.createCell(2).setCellStyle(headerStyle);
		row.createCell(3).setCellStyle(headerStyle);
		for(int i=0;i<totalCounts.length;i++){
			HSSFCell totalCell = row.createCell(4+i);
			totalCell.setCellValue(Integer.parseInt(totalCounts[i]));
			totalCell.setCellStyle(headerStyle);
		}
		row.createCell(4+totalCounts.length).setCellStyle(headerStyle);
		
	}
	
	private static void printHelp(Options options) {
		HelpFormatter helpFormatter = new HelpFormatter();
		helpFormatter.printHelp(
				"ExternalFluStatusReport -D <database>  [OPTIONS]", 
				"Display the CTM status of Flu collections", 
				options, 
				"Created by Alex Morgan");

	}
	
	
	/**
	 * Per-collection counters. received counts every sample passed to increment, while map holds
	 * counts only for the three closure bins. Incrementing any other bin, such as HOLD, raises
	 * only received, so received can exceed the sum of the bins.
	 */
	private static class StatusStruct{
		int received=0;
		Map<FluStatusBin,Integer> map= new EnumMap<FluStatusBin, Integer>(FluStatusBin.class);
		{
			// The instance initializer zero-fills the closure bins, so get on them never returns
			// null.
			for(FluStatusBin bin : FluStatusBin.getClosureSortOrder()){
				map.put(bin, 0);
			}
		}
		void increment(FluStatusBin bin){
			increment(bin,1);
		}
		void increment(FluStatusBin bin,int incr){
			if(map.containsKey(bin)){
				map.put(bin,map.get(bin) + incr);
			}
			received+=incr;
		}
	}
	
	/**
	 * Builds received, then each closure bin in sort order, then the bins' sum, each followed by a
	 * tab. With 2 finished, 3 in progress, 0 published and 1 on hold, the fields are 6, 2, 3, 0,
	 * 5, so the Total column leaves out held samples.
	 */
	private static String computeCollectionCountsString(
			StatusStruct statusStruct) {
		Map<FluStatusBin, Integer> binMap = statusStruct.map;
		//compute counts per bin
		int total=0;
		StringBuilder collectionCountBuilder = new StringBuilder(statusStruct.received +"\t");

		for(FluStatusBin bin : FluStatusBin.getClosureSortOrder()){
			int count= binMap.get(bin);
			total+=count;
			collectionCountBuilder.append(count)
			.append("\t");
		}
		collectionCountBuilder.append(total)
		.append("\t")
		;

		return collectionCountBuilder.toString();
	}

}
