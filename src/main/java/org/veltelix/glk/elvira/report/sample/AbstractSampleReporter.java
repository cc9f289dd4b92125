/*
 * Base for reporters that turn a sample into one row of cells and pass every call on to a list of
 * writers. Subclasses build the row and the header. The helpers here render links and values as
 * strings, giving an empty string when the attribute is absent or the locator finds no URL. Each
 * call reaches the writers in list order.
 */
package org.veltelix.glk.elvira.report.sample;

import java.net.URL;
import java.util.List;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.report.ReportData;
import org.veltelix.glk.elvira.report.locator.Locator;

public abstract class AbstractSampleReporter implements SampleReporter {
	protected final static String EMPTY_VALUE="";
	private final ReportData blankCell;

	
	private final List<SampleReportWriter> writers;
	

	public AbstractSampleReporter(ReportData blankCell,
			List<SampleReportWriter> writers) {
		this.blankCell = blankCell;
		this.writers = writers;
	}

	protected final ReportData getBlankCell() {
		return blankCell;
	}


	/**
	 * A null from a locator becomes the empty string, so a failed lookup shows as an empty cell.
	 */
	private String getStringRepresentationOf(URL url) {
		if (url == null) {
			return EMPTY_VALUE;
		}
		return url.toString();
	}

	protected String generateGenbankLinkFor(Extent sample,
			ExtentAttributeType taxonType, Locator nucleotideLocator) {
		ExtentAttribute taxon = sample.getAttribute(taxonType);
		// Blank or whitespace-only taxon values give an empty cell without consulting the locator.
		if (taxon == null || taxon.getValue().trim().isEmpty()) {
			return EMPTY_VALUE;
		}
		return getStringRepresentationOf(nucleotideLocator.getUrlFor(taxon
				.getValue()));
	}

	protected String generateAssemblyLinkFor(Extent sample,
			ExtentAttributeType assemblyArchiveType,
			Locator assemblyArchiveLocator) {
		ExtentAttribute assemblyArchive = sample
				.getAttribute(assemblyArchiveType);
		// Only values that are all digits after trimming reach the locator; " 123 " passes as
		// "123", while "12a" or "" gives an empty cell.
		if (assemblyArchive == null || !assemblyArchive.getValue().trim().matches("^\\d+$")) {
			return EMPTY_VALUE;
		}
		return getStringRepresentationOf(assemblyArchiveLocator
				.getUrlFor(assemblyArchive.getValue().trim()));
	}

	protected String generateTraceLinkFor(Extent sample,
			ExtentAttributeType speciesCodeType, Locator traceArchiveLocater) {
		ExtentAttribute speciesCode = sample.getAttribute(speciesCodeType);
		// Unlike the taxon check above, only a missing attribute is filtered here; a blank value
		// still goes to the locator.
		if (speciesCode == null) {
			return EMPTY_VALUE;
		}
		return getStringRepresentationOf(traceArchiveLocater.getUrlFor(speciesCode.getValue()));
	}
	
	protected String generateTaxonomyLinkFor(Extent sample,
			ExtentAttributeType taxonType,
			Locator taxonRepository) {
		final ExtentAttribute taxon = sample.getAttribute(taxonType);
		
		// A blank taxon value is passed to the locator as is.
		if (taxon == null) {
			return EMPTY_VALUE;
		}
		return getStringRepresentationOf(taxonRepository
				.getUrlFor(taxon.getValue()));

	}
	
	protected String generateFastaPathFor(ExtentAttribute blindedNumber,
			Locator fastaRepository) {
		// Takes the attribute itself rather than a sample; a null attribute gives an empty cell.
		if(blindedNumber == null){
			return EMPTY_VALUE;
		}
		return getStringRepresentationOf(fastaRepository.getUrlFor(blindedNumber.getValue()));
	}
	
	protected String generatePrintValueFor(Extent sample,
			ExtentAttributeType attributeType) {
		ExtentAttribute attribute = sample.getAttribute(attributeType);
		if (attribute == null
				|| attribute.getValue().trim().isEmpty()) {
			return EMPTY_VALUE;
		}
		// Returns the trimmed value, so "  H1N1 " prints as "H1N1".
		return attribute.getValue().trim().toString();
	}
	
	protected abstract List<ReportData> generateReportDataFor(Extent sample);
	
	protected abstract List<String> generateHeader();

	@Override
	public void reportDataFor(Extent sample) {
		List<ReportData> reportData = generateReportDataFor(sample);
		for(SampleReportWriter writer : writers){
			writer.writeReportData(reportData);
		}
	}

	@Override
	public void close() {
		for(SampleReportWriter writer : writers){
			writer.close();
		}
		
	}

	@Override
	public void open() {
		for(SampleReportWriter writer : writers){
			writer.open();
		}
		
	}
	
	@Override
	public void nextSection(String sectionName) {
		for(SampleReportWriter writer :writers){
			writer.nextSection(sectionName);
		}
		
	}

	@Override
	public void writeHeader() {
		List<String> headers = generateHeader();
		for(SampleReportWriter writer :writers){
			writer.writeHeaders(headers);
		}
	}

}
