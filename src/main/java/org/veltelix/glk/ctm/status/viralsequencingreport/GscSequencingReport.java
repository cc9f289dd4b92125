/*
 * Defines the columns of a report whose rows are keyed by the required project_agreement_id
 * string. Each ReportAspect pairs a header and column index with a retriever and collator, or a
 * shared loader, and a cell setter, and the Report is built from the list plus the id retriever.
 * Column indexes come from one counter that is incremented as each aspect is added, so the order
 * of the add calls fixes the column positions listed in the javadoc.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.veltelix.glk.ctm.status.viralsequencingreport.ExcelCellSetterFactory.CEIRSCellSetter;
import org.veltelix.glk.ctm.status.viralsequencingreport.ReportAspect.DataLoader;
import org.veltelix.glk.helpers.FundingHelper.FundingSource;
import org.veltelix.glk.util.Tally;

public class GscSequencingReport {
	private static final EnumSet<FundingSource> VALID_FUNDING_SOURCES= null;
	
	/**
	 * @return The contents of the report.  All columns in the returned results are explained here:
	 * (0)Project,(1)Collaborator,(2)Institution,(3)Type,(4)Study Objective,(5)Planned Samples,
	 * (6)# Received at JCVI,(7)# Discarded,(8)# in Progress,(9)# Published,
	 * (10)Host,(11)# for Host,
	 * (12)Collection Status,(13)End Date,(14)is CEIRS
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Report<String> createReportAspects(){
		// Incremented after each use, so inserting or reordering an add shifts every later column
		// and the javadoc list must change with it.
		int col=0;
		List<ReportAspect<String, ?,?>> reportAspects = new ArrayList<ReportAspect<String, ?,?>>();
		// Raw ReportAspect constructions like this one skip the generic checks that retriever,
		// collator and setter types match, hence the suppressed warnings.
		reportAspects.add(new ReportAspect("Project", col++,
				DataRetrieverFactory.getFundRetriever(VALID_FUNDING_SOURCES), 
				DataCollatorFactory.getFundingCollator(), ExcelCellSetterFactory.getStringExcelCellSetter()));
		reportAspects.add(createStringListAspect("Collaborator", col++,"pi", true));
		reportAspects.add(createStringListAspect("Institution", col++,"collection_institution", true));
		reportAspects.add(new ReportAspect("Type", col++,
				DataRetrieverFactory.getVirusTypeRetriever(),
				DataCollatorFactory.getVirusTypeCollator(),
				ExcelCellSetterFactory.getStringExcelCellSetter()));

		reportAspects.add(createStringListAspect("Study Objective", col++,"origin", true));
		// expected_total is required, but with ignoreErrors set a non-numeric value only logs a
		// warning and yields null.
		reportAspects.add(new ReportAspect<String, Integer, Integer>("Planned Samples", col++,
				DataRetrieverFactory.getNumberAttributeRetriever("expected_total",true,true),
				DataCollatorFactory.getNumberTotalCollator(),
				ExcelCellSetterFactory.getNumberExcelCellSetter()));
		
		DataRetriever<Tally<String>> statusTallyRetriever = DataRetrieverFactory.getCTMStatusTallyRetriever();
		DataCollator<Tally<String>, Tally<String>> statusTallyCollator = DataCollatorFactory.getStatusTallyCollator();
		// One loader serves all four status columns, which differ only in the tally key they
		// write: received, discarded, inProgress or published.
		DataLoader<String, Tally<String>> loader = ReportAspect.createDataLoader(statusTallyRetriever, statusTallyCollator);
		reportAspects.add(createTallyAspect("# Received at JCVI", col++,loader,"received"));		
		reportAspects.add(createTallyAspect("# Discarded",col++, loader,"discarded"));
		reportAspects.add(createTallyAspect("# in Progress", col++, loader,"inProgress"));
		reportAspects.add(createTallyAspect("# Published", col++, loader,"published"));
		
		DataRetriever<Tally<String>> hostsRetriever = DataRetrieverFactory.getCTMStatusTallyRetriever();
		DataCollator<Tally<String>, Tally<String>> hostsTallyCollator = DataCollatorFactory.getTallyCollator();
		// Both Host columns share this loader and use the no-op setter, so their cells are left
		// unwritten.
		DataLoader<String, Tally<String>> loader1 = ReportAspect.createDataLoader(hostsRetriever, hostsTallyCollator);
		reportAspects.add(new ReportAspect<String, Tally<String>,Tally<String>>("Host", col++, loader1, ExcelCellSetterFactory.<Tally<String>>getNopExcelCellSetter()));
		reportAspects.add(new ReportAspect<String, Tally<String>,Tally<String>>("# for Host", col++, loader1, ExcelCellSetterFactory.<Tally<String>>getNopExcelCellSetter()));

		reportAspects.add(new ReportAspect<String, String, String>("Collection Status", col++,
				DataRetrieverFactory.getStringAttributeRetriever("status",false),
				DataCollatorFactory.getCollectionStatusCollator(),
				ExcelCellSetterFactory.getStringExcelCellSetter()));
		// The date setter expects a Date, so the last-date collator's output must be a Date; the
		// raw type means the compiler does not check this.
		reportAspects.add(new ReportAspect("End Date", col++,
				DataRetrieverFactory.getStringAttributeRetriever("project_agreement_end_date",false),
				DataCollatorFactory.getLastDateCollator(),
				ExcelCellSetterFactory.getDateExcelCellSetter()));
		// Kept as a CEIRSCellSetter so its flag, which records whether any row was written as
		// CEIRS, can be read through this instance.
		CEIRSCellSetter ceirsField = ExcelCellSetterFactory.getCEIRSCellSetter();
		reportAspects.add(new ReportAspect<String, Boolean, Boolean>("is CEIRS", col++,
				DataRetrieverFactory.getBooleanAttributeRetriever("CEIRS",false),
				DataCollatorFactory.getBooleanCollator(),
				ceirsField));
		
		return new Report<String>(reportAspects, getIDRetriever());
	}
	
	public DataRetriever<String> getIDRetriever(){
		return DataRetrieverFactory.getStringAttributeRetriever("project_agreement_id", true);
	}
	
	/**
	 * String columns read one attribute, collate it with the string-list collator and write it as
	 * text.
	 */
	private static ReportAspect<String, String, String> createStringListAspect(String columnName,int columnNumber,  String dbAttributeName, boolean required){
		return new ReportAspect<String, String, String>(columnName, columnNumber,
				DataRetrieverFactory.getStringAttributeRetriever(dbAttributeName,required),
				DataCollatorFactory.getStringListCollator(), ExcelCellSetterFactory.getStringExcelCellSetter());
	}
	
	/**
	 * Each tally column reuses the given loader and writes only the subtotal for its subtype key.
	 */
	private static ReportAspect<String, Tally<String>, Tally<String>> createTallyAspect(String columnName, int columnNumber, DataLoader<String, Tally<String>> statusTallyLoader, String subtype){
		return new ReportAspect<String, Tally<String>, Tally<String>>(columnName, columnNumber, statusTallyLoader, ExcelCellSetterFactory.getTallySubtotalCellSetter(subtype));
	}
	
	
}
