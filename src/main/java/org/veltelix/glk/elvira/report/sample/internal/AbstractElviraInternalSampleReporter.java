/*
 * Builds one report row per sample for the internal sample reports, combining cells supplied by a
 * subclass with shared status, submission-date, link and optional-attribute cells. The constructor
 * resolves every attribute type once, so building a row only reads values from the sample.
 * generateHeader and generateReportDataFor must emit columns in the same order: subclass columns,
 * status, Submission, the five links, then the optional attributes. Subclasses supply the leading
 * headers and cells through createProjectSpecificHeaders and generateProjectSpecificReportData,
 * and those two lists must stay the same length.
 */
package org.veltelix.glk.elvira.report.sample.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.elvira.report.ReportData;
import org.veltelix.glk.elvira.report.locator.LocatorGroup;
import org.veltelix.glk.elvira.report.sample.AbstractElviraSampleReporter;
import org.veltelix.glk.elvira.report.sample.SampleReportWriter;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public abstract class AbstractElviraInternalSampleReporter extends AbstractElviraSampleReporter {

    private final ExtentAttributeType speciesCodeType;
    private final ExtentAttributeType blindedNumberType;
    private final ExtentAttributeType taxonType;
    private final ExtentAttributeType assemblyArchiveType;

    private final List<ExtentAttributeType> optionalAttributes;
    private final LocatorGroup locatorGroup;
    private final CTMHelper ctmHelper;

    /**
     * Maps internal attribute names to the header text shown in the report; it is shared by all
     * instances and handed out by getAttributeTranslationMap.
     */
    private static final Map<String, String> ATTRIBUTE_NAME_TRANSLATION_MAP = new HashMap<>();



    static {


            ATTRIBUTE_NAME_TRANSLATION_MAP.put("species_code", "Sample (complete genome)");
            ATTRIBUTE_NAME_TRANSLATION_MAP.put("tigr_received", "JCVI Received");


    }


    /**
     * The helper must be a HibernateGLKHelper, because the CTM helper is built from its Hibernate
     * helper; any other GLKHelper fails here with ClassCastException.
     */
    public AbstractElviraInternalSampleReporter(GLKHelper helper, LocatorGroup locatorGroup, List<SampleReportWriter> writers, List<String> optionalAttributeNames) {
        super(helper, writers);

        this.locatorGroup = locatorGroup;
        // Reads CTM through the GLK helper's own data access, as HibernateFluHelper does.
        this.ctmHelper = new HibernateCTMHelper(((HibernateGLKHelper) helper).getHibernateHelper());

        this.speciesCodeType = helper.getExtentAttributeType("species_code");
        this.blindedNumberType = helper.getExtentAttributeType("blinded_number");

        this.taxonType = helper.getExtentAttributeType("taxon_id");

        this.assemblyArchiveType = helper.getExtentAttributeType("assembly_archive_id");



        // Resolves the optional names once, keeping their order, so the optional headers and row
        // cells line up; a name listed twice gives two columns.
        this.optionalAttributes =  getOptionalAttributes(helper, optionalAttributeNames);
    }

    private List<ExtentAttributeType> getOptionalAttributes(GLKHelper glkHelper, List<String> optionalAttributeNames) {
        List<ExtentAttributeType> result = new ArrayList<>();

        for (String name : optionalAttributeNames) {
            result.add(glkHelper.getExtentAttributeType(name));
        }
        return result;
    }

    @Override
    protected List<String> generateHeader() {

        List<String> headers = new ArrayList<>();



        // Subclass headers come first, matching the cells generateProjectSpecificReportData puts
        // at the start of each row.
        for (String projectSpecificHeader :  createProjectSpecificHeaders()) {
            headers.add(getTranslatedName(projectSpecificHeader));
        }


        headers.add(getTranslatedName("status"));
        headers.add(getTranslatedName("Submission"));
        headers.add(getTranslatedName("Fasta Link"));
        headers.add(getTranslatedName("Taxonomy Link"));
        headers.add(getTranslatedName("Trace Link"));
        headers.add(getTranslatedName("Assembly Link"));
        headers.add(getTranslatedName("Genbank Link"));


        // Optional columns use the attribute type's own name as the header, passed through the
        // same translation.
        for (ExtentAttributeType attributeType : getOptionalAttributes()) {
            headers.add(getTranslatedName(attributeType.getName()));

        }
        return headers;
    }


    protected abstract List<ReportData> generateProjectSpecificReportData(Extent sample);


    protected abstract List<String> createProjectSpecificHeaders();


    /**
     * Returns null instead of a row when the sample has no CTM reference; otherwise the row has
     * one cell per header.
     */
    @Override
    protected List<ReportData> generateReportDataFor(Extent sample) {
        Reference reference = ctmHelper.getReferenceFrom(sample);

        if (reference != null) {



            // The status name of the sample's CTM reference fills the status column.
            String status = reference.getStatus().getName();



            List<ReportData> rowData = new ArrayList<>();
            LocatorGroup locatorGroup = getLocatorGroup();

            rowData.addAll(generateProjectSpecificReportData(sample));

            rowData.add(ReportData.buildReportData(status));

            // The Submission column is a date cell built from the sample's submission attribute
            // value.
            rowData.add(ReportData.buildDateRowData(generatePrintValueFor(sample, getSubmissionType())));

            // The Fasta link is built from the sample's blinded-number attribute value rather than
            // from the sample itself.
            rowData.add(
                    ReportData.buildReportData(generateFastaPathFor(sample.getAttribute(getBlindedNumberType()), locatorGroup.getFastaLocator()))
            );
            rowData.add(ReportData.buildReportData(generateTaxonomyLinkFor(sample, getTaxonType(), locatorGroup.getTaxonomyLocator())));

            rowData.add(ReportData.buildReportData(generateTraceLinkFor(sample, getSpeciesCodeType(), locatorGroup.getTraceArchiveLocater())));

            // Unsubmitted samples get two blank cells, so the row keeps the same column count as
            // the header.
            if (hasBeenSubmitted(sample)) {
                rowData.add(ReportData.buildReportData(generateAssemblyLinkFor(sample, getAssemblyArchiveType(), locatorGroup.getAssemblyArchiveLocator())));
                rowData.add(ReportData.buildReportData(generateGenbankLinkFor(sample, getTaxonType(), locatorGroup.getNucleotideLocator())));

            } else {
                rowData.add(getBlankCell());
                rowData.add(getBlankCell());

            }

            // Same order as the optional headers: one printed value per resolved attribute type.
            for (ExtentAttributeType type : getOptionalAttributes()) {
                rowData.add(
                        ReportData.buildReportData(generatePrintValueFor(sample,type))
                );
            }
            return rowData;
        }

        return null;
    }


    protected final ExtentAttributeType getSpeciesCodeType() {
        return speciesCodeType;
    }


    protected final ExtentAttributeType getBlindedNumberType() {
        return blindedNumberType;
    }


    protected final ExtentAttributeType getTaxonType() {
        return taxonType;
    }

    protected final ExtentAttributeType getAssemblyArchiveType() {
        return assemblyArchiveType;
    }


    protected final List<ExtentAttributeType> getOptionalAttributes() {
        return optionalAttributes;
    }

    protected final LocatorGroup getLocatorGroup() {
        return locatorGroup;
    }

    @Override
    protected Map<String, String> getAttributeTranslationMap() {
        return ATTRIBUTE_NAME_TRANSLATION_MAP;
    }
}
