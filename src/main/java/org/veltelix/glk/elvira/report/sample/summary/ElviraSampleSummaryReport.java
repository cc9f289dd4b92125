/*
 * Builds a sample summary report from a list of attribute names. The constructor looks up each
 * name's attribute type once. generateHeader turns the names into column titles, and
 * generateReportDataFor fills one cell per attribute for a sample. Names and types are kept in two
 * parallel lists, so column i of every row sits under header i.
 */
package org.veltelix.glk.elvira.report.sample.summary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.report.ReportData;
import org.veltelix.glk.elvira.report.sample.AbstractElviraSampleReporter;
import org.veltelix.glk.elvira.report.sample.SampleReportWriter;
import org.veltelix.glk.helpers.GLKHelper;

/**
 * Summary of samples: one column per requested attribute, in the order given, one row per sample.
 * Date attributes (see {@link #isDate(String)}) are written as date cells.
 */
public class ElviraSampleSummaryReport extends AbstractElviraSampleReporter {

	private final List<String> attributeNames;
	/**
	 * Same order and length as attributeNames. An entry is null when the helper knows no type by
	 * that name.
	 */
	private final List<ExtentAttributeType> attributeTypes = new ArrayList<ExtentAttributeType>();

	public ElviraSampleSummaryReport(GLKHelper helper, List<String> attributeNames,
			List<SampleReportWriter> writers) {
		super(helper, writers);
		this.attributeNames = attributeNames;
		// Types are resolved here once, so building each row needs no further lookups by name.
		for (String name : attributeNames) {
			attributeTypes.add(helper.getExtentAttributeType(name));
		}
	}

	@Override
	protected Map<String, String> getAttributeTranslationMap() {
		return Collections.emptyMap();
	}

	@Override
	protected List<String> generateHeader() {
		List<String> headers = new ArrayList<String>();
		for (String name : attributeNames) {
			headers.add(getTranslatedName(name));
		}
		return headers;
	}

	@Override
	protected List<ReportData> generateReportDataFor(Extent sample) {
		List<ReportData> row = new ArrayList<ReportData>();
		for (int i = 0; i < attributeTypes.size(); i++) {
			// Index i supplies both the type used for the value and the name used for the date
			// flag, keeping each cell under its header.
			row.add(ReportData.buildReportData(generatePrintValueFor(sample, attributeTypes.get(i)),
					isDate(attributeNames.get(i))));
		}
		return row;
	}
}
