/*
 * Reads SISPA barcode rows from the first sheet of one Excel workbook and writes them into a new
 * folder named after the pool, under a root directory. main parses the options and stops if that
 * folder already exists. It then calls getBarcodeRecordsFrom, which turns each usable data row
 * into a BarcodeRecord and returns them sorted by barcode. Each record becomes one tab-separated
 * line in barcode_metadata_from_GLK.txt and one FASTA entry in the companion .pat file, both in
 * that sorted order. The folder is created only after the spreadsheet has been read, so a workbook
 * that fails to parse leaves no folder behind.
 */
package org.veltelix.elvira.viral.nextgen.pipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.util.ExcelFileUtils;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.util.JoinedStringBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;

public class CreateSISPABarcodeFiles {

	/**
	 * Command-line entry point: -name and -i are required, and -root falls back to
	 * NextGenUtil.DEFAULT_SISPA_BARCODE_ROOT. A help request or a command line that cannot be
	 * parsed prints usage and exits with status 0.
	 */
	public static void main(String[] args) throws InvalidFormatException, IOException {
		Options options = new Options();

		options.addOption(new CommandLineOptionBuilder("name", "barcode pool name").isRequired(true).build());
		options.addOption(new CommandLineOptionBuilder("i", "path to excel file to parse").isRequired(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("root", String.format(
				"optional path to root SISPA root output dir (default %s )", NextGenUtil.DEFAULT_SISPA_BARCODE_ROOT.getAbsolutePath()
				)).build());
		
		options.addOption(CommandLineUtils.createHelpOption());
		if (CommandLineUtils.helpRequested(args)) {
			printHelp(options);
			System.exit(0);
		}
		final CommandLine commandLine;
		try {
			commandLine = CommandLineUtils.parseCommandLine(
					options, args);
			// Wrapped in a list because getBarcodeRecordsFrom accepts several workbooks; only the
			// single file given by -i is read here.
			List<File> excelFiles = Arrays.asList(new File(
					commandLine.getOptionValue("i")));
			String sispaName = commandLine.getOptionValue("name");
			File rootDir= commandLine.hasOption("root")? new File(commandLine.getOptionValue("root")) :
				NextGenUtil.DEFAULT_SISPA_BARCODE_ROOT;
			
			System.out.println(rootDir.getAbsolutePath());
			File newDir = new File(rootDir, sispaName);
			
			// Checked before anything is read or written, so an existing pool folder is never
			// written into. The unchecked SispaFolderAlreadyExists propagates out of main and ends
			// the run.
			if(newDir.exists()){
				throw new SispaFolderAlreadyExists(newDir);
			}
			List<BarcodeRecord> barcodes = getBarcodeRecordsFrom(excelFiles);

			System.out.println("#barcodes = "+ barcodes.size());
			
			IOUtil.mkdirs(newDir);
			
		
			// Both outputs share one base name, and the FASTA pattern file is that name with .pat
			// appended, for example barcode_metadata_from_GLK.txt.pat.
			PrintWriter metaData = new PrintWriter(new File(newDir, "barcode_metadata_from_GLK.txt"));
			NucleotideSequenceFastaRecordWriter fastaFile = new NucleotideSequenceFastaRecordWriterBuilder(new File(newDir, "barcode_metadata_from_GLK.txt"+".pat"))
												.build();
			for(BarcodeRecord record : barcodes){
				
				List<String> fields = new ArrayList<String>(7);
				SispaBarcode sispaBarcode = record.getSispaBarcode();
				fields.add(sispaBarcode.getName());
				fields.add(sispaBarcode.getSequence().toString());
				fields.add(record.getSampleId()+"");
				fields.add(record.getBlindedNumber());
				fields.add(record.getOrganismName());
				fields.add(record.getProjectDb());
				fields.add(record.getCollectionCode());
				
				// Each metadata line has eight tab-separated columns in this order: barcode name,
				// sequence, sample id, blinded number, organism, project, collection code, and YES
				// or NO for Sanger data.
				fields.add(record.hasSangerData()? "YES" : "NO");
				
				metaData.println(new JoinedStringBuilder(fields)
										.glue("\t")
										.build());
				
				// Each barcode is also written as a FASTA record keyed by its name, with the
				// literal header comment <mismatch=2> carried into the pattern file.
				NucleotideSequenceFastaRecord fastaRecord = new NucleotideSequenceFastaRecordBuilder(sispaBarcode.getName(), 
														sispaBarcode.getSequence())
												.comment("<mismatch=2>")
												.build();
				fastaFile.write(fastaRecord);
											
			}
			// Closing the writers flushes the buffered metadata lines and FASTA records to disk.
			fastaFile.close();
			metaData.close();
		} catch (ParseException e) {
			System.err.println(e.getMessage());
			printHelp(options);
			System.exit(0);
		}
	}

	

	/**
	 * Collects one BarcodeRecord per usable row of the first sheet of each workbook, then sorts
	 * the whole list with BarcodeRecord.compareTo, which defers to SispaBarcode ordering. Each
	 * input stream is closed in the finally block even if the workbook fails to parse.
	 */
	private static List<BarcodeRecord> getBarcodeRecordsFrom(
			List<File> excelFiles) throws InvalidFormatException,
			FileNotFoundException, IOException {
		List<BarcodeRecord> barcodes = new ArrayList<BarcodeRecord>();
		for(File excelFile :excelFiles){
			System.out.println(excelFile.getAbsolutePath());
			FileInputStream fileInputStream =null;
			try{
				fileInputStream = new FileInputStream(excelFile);

				Workbook workbook = WorkbookFactory.create(fileInputStream);
				Sheet sheet = workbook.getSheetAt(0);
				
				System.out.println("row breaks = "+ Arrays.toString(sheet.getRowBreaks()));
				Iterator<Row> iter = sheet.iterator();
				// The first two rows are headers. Both next() calls assume the sheet has at least
				// two rows; otherwise the iterator throws NoSuchElementException.
				iter.next();//skip header line
				
				iter.next();//skip header line
				// The row counter is used only for progress output, and it starts at 2 because two
				// header rows were already consumed.
				int i=2;
				while(iter.hasNext()){		
					
					System.out.println(i);
					Row row = iter.next();
					// A null row is skipped without advancing the counter, because continue
					// bypasses the i++ at the end of the loop.
					if(row==null){
						System.out.println("row "+ i + " is empty done" );
						continue;
					}
					//must have a ProjectDb if valid
					if(ExcelFileUtils.hasValue(row.getCell(0))){
						// Column layout: 0 project, 1 collection code, 2 sample id, 3 blinded
						// number, 4 organism, 8 sample type, 9 Sanger flag, 10 barcode name, 11
						// barcode sequence. A row whose first cell is empty is ignored but still
						// counted.
						final String projectDb = row.getCell(0).getRichStringCellValue().getString().trim();
						System.out.println(projectDb);
						
						String collectionCode = row.getCell(1).getRichStringCellValue().getString().trim();
						if(collectionCode.equals("SW")){
							System.out.println("here");
						}
						final int sampleId = ExcelFileUtils.getIntValueFrom(row.getCell(2));
						final String blindedNumber = row.getCell(3).getRichStringCellValue().getString().trim();
						final String organismName;
						// An empty organism cell becomes UNKNOWN rather than an empty string, so
						// the metadata column is never blank.
						if(ExcelFileUtils.hasValue(row.getCell(4))){
							organismName = row.getCell(4).getRichStringCellValue().getString().trim();
						}else{
							organismName = "UNKNOWN";
						}
						
						// A sample type of Positive control, matched ignoring case, replaces the
						// collection code read from column 1 with POSCTRL.
						if(ExcelFileUtils.hasValue(row.getCell(8))){
							String type = row.getCell(8).getRichStringCellValue().getString().trim();
							if(type.equalsIgnoreCase("Positive control")){
								collectionCode="POSCTRL";
							}
						}
						
						final boolean hasSangerData;
						// Only a case-insensitive Yes counts as having Sanger data; any other text
						// or an empty cell gives false.
						if(ExcelFileUtils.hasValue(row.getCell(9))){
							hasSangerData = row.getCell(9).getRichStringCellValue().getString().trim().equalsIgnoreCase("Yes");
						}else{
							hasSangerData = false;
						}
						final String barcode = row.getCell(10).getRichStringCellValue().getString().trim();
						final String sequence = row.getCell(11).getRichStringCellValue().getString().trim();
						final SispaBarcode sispaBarcode = new SispaBarcode(barcode, sequence);
						barcodes.add(new BarcodeRecord(sispaBarcode, sampleId, hasSangerData, projectDb, 
																blindedNumber, organismName, collectionCode));
					}
					i++;
				}
			}finally{
				IOUtil.closeAndIgnoreErrors(fileInputStream);
			}
		}
		// Sorting makes both output files list barcodes in SispaBarcode order rather than in
		// spreadsheet order.
		Collections.sort(barcodes);
		return barcodes;
	}
	private static void printHelp(Options options) {

		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("createSispaBarcodeFile -i <excel file tuple> -name <pool name> [OPTIONS]",
				"parse a lab excel file containing SISPA barcode information and write out the text barcode and barcode pattern " +
				"files required by the VHTNGS next-gen assembly pipeline.",
						options,
						"Created by Jordan Vale");
	}
	
	/**
	 * Immutable holder of one spreadsheet row, ordered solely by its barcode, so two records with
	 * equal barcodes compare as equal whatever their other fields.
	 */
	private static class BarcodeRecord implements Comparable<BarcodeRecord>{

		private final SispaBarcode sispaBarcode;
		private final int sampleId;
		private final boolean hasSangerData;
		private final String projectDb;
		private final String blindedNumber;
		private final String organismName;
		private final String collectionCode;

		public SispaBarcode getSispaBarcode() {
			return sispaBarcode;
		}

		public int getSampleId() {
			return sampleId;
		}

		public boolean hasSangerData() {
			return hasSangerData;
		}

		public String getProjectDb() {
			return projectDb;
		}
		
		

		public String getBlindedNumber() {
			return blindedNumber;
		}

		public String getOrganismName() {
			return organismName;
		}

		public String getCollectionCode() {
			return collectionCode;
		}

		private BarcodeRecord(SispaBarcode sispaBarcode, int sampleId,
				boolean hasSangerData, String projectDb,
				String blindedNumber, String organismName, String collectionCode) {
			this.sispaBarcode = sispaBarcode;
			this.sampleId = sampleId;
			this.hasSangerData = hasSangerData;
			this.projectDb = projectDb;
			this.blindedNumber = blindedNumber;
			this.organismName = organismName;
			this.collectionCode = collectionCode;
		}

		@Override
		public String toString() {
			return "BarcodeRecord [sispaBarcode=" + sispaBarcode + ", sampleId="
					+ sampleId + ", hasSangerData=" + hasSangerData
					+ ", projectDb=" + projectDb + ", blindedNumber="
					+ blindedNumber + ", organismName=" + organismName
					+ ", collectionCode=" + collectionCode + "]";
		}

		@Override
		public int compareTo(BarcodeRecord o) {
			
			return getSispaBarcode().compareTo(o.getSispaBarcode());
		}

		
	}
	/**
	 * As a RuntimeException it leaves main without being declared, and its message gives the full
	 * path of the existing folder.
	 */
	private static class SispaFolderAlreadyExists extends RuntimeException{

		public SispaFolderAlreadyExists(File folder){
			super(String.format("SISPA folder %s already exists",folder.getAbsolutePath()));
		}
	}
}
