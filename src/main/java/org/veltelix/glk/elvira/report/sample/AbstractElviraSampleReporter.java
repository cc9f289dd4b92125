/*
 * Adds attribute-name helpers to the sample reporter base. These cover name translation through a
 * subclass map, date detection by name, and a submission check against an attribute type that is
 * looked up once from the helper.
 */
package org.veltelix.glk.elvira.report.sample;

import java.util.List;
import java.util.Map;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.report.ReportData;
import org.veltelix.glk.helpers.GLKHelper;

public abstract class AbstractElviraSampleReporter extends
		AbstractSampleReporter {

	private final GLKHelper helper;
	private final ExtentAttributeType submissionType;

	
	protected final GLKHelper getHelper(){
		return helper;
	}
	
	/**
	 * The blank cell is built from an empty string, and the "Submission" type is fetched once here
	 * and reused by every submission check.
	 */
	public AbstractElviraSampleReporter(GLKHelper helper,
			List<SampleReportWriter> writers) {
		super(ReportData.buildReportData(""), writers);
		this.helper = helper;
		submissionType = helper.getExtentAttributeType("Submission");
	}
	
	protected abstract Map<String, String> getAttributeTranslationMap();
	
	
	/**
	 * Matches any name containing "date" or "Date", such as "collection_date", and "submission" in
	 * any case; "DATE" alone does not match.
	 */
	protected boolean isDate(String attributeName) {
		// submission is treated as a date as well
		return attributeName.equalsIgnoreCase("submission") || 
				attributeName.matches(".*[d|D]ate.*");
	}

	protected String getTranslatedName(String name) {
		final Map<String, String> translationMap = getAttributeTranslationMap();
		// A key mapped to null returns null rather than the original name.
		if (translationMap.containsKey(name)) {
			return translationMap.get(name);
		}
		return name;
	}

	protected boolean hasBeenSubmitted(Extent sample) {
		ExtentAttribute submission = sample.getAttribute(getSubmissionType());
		// True only when the attribute exists and its value is not blank after trimming.
		return submission != null && !submission.getValue().trim().isEmpty();
	}

	protected final ExtentAttributeType getSubmissionType() {
		return submissionType;
	}



	
}
