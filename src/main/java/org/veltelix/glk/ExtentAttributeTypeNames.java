/*
 * String constants that hold attribute names as fixed text, so other code can use a named field
 * instead of repeating a literal. There are two blocks: a short one whose values begin with an
 * upper-case letter, and a long one of lower-case, underscore-separated values. No code here
 * checks, combines or changes the values. Each is a whole key, matched exactly and with case
 * mattering wherever plain string equality is used.
 */
package org.veltelix.glk;

/**
 * Holds only constant fields, with no methods and no instance state, so it never needs to be
 * constructed. Because each field is a compile-time String constant, Java copies the value into
 * every class that reads it when that class is compiled. Changing a value here therefore only
 * reaches callers that are recompiled too.
 */
public class ExtentAttributeTypeNames
{
    //FIXME: Documentation
    public static final String CEIRS       = "CEIRS"      ;
    /**
     * Mixes an upper-case prefix with a lower-case suffix, so its case must be kept exactly as
     * written for any case-sensitive match.
     */
    public static final String CEIRS_SAMPLE_ID       = "CEIRS_sample_id"      ;
    public static final String EXPERIMENT  = "Experiment" ;
    public static final String GSC         = "GSC"        ;
    public static final String LIGATEDEND  = "LigatedEnd" ;
    public static final String PMID        = "PMID"       ;
    /**
     * Last of the values spelled with a leading capital or as an acronym; every value from here on
     * is lower case with underscores, apart from one noted below.
     */
    public static final String SUBMISSION  = "Submission" ;

    /**
     * The constants below run in rough alphabetical order of their Java names, and each name is
     * the upper-case form of its value. That lets a maintainer find a key by value or by name and
     * spot a duplicate before adding one.
     */
    public static final String AGE                    = "age"                 ;
    public static final String AMPLICON_NAME          = "amplicon_name"       ;
    /**
     * First of a set of nine keys with the shape annotation_contact_address, email, fax, name,
     * phone and title, then institution, lab address and lab name. The collection, extraction and
     * sequence sets below repeat this shape under their own prefixes.
     */
    public static final String ANNOTATION_CONTACT_ADDRESS   = "annotation_contact_address"  ;
    public static final String ANNOTATION_CONTACT_EMAIL     = "annotation_contact_email"  ;
    public static final String ANNOTATION_CONTACT_FAX             = "annotation_contact_fax"  ;
    public static final String ANNOTATION_CONTACT_NAME            = "annotation_contact_name"  ;
    public static final String ANNOTATION_CONTACT_PHONE     = "annotation_contact_phone"  ;
    public static final String ANNOTATION_CONTACT_TITLE     = "annotation_contact_title"  ;
    public static final String ANNOTATION_INSTITUTION   = "annotation_institution"      ;
    public static final String ANNOTATION_LAB_ADDRESS     = "annotation_lab_address"  ;
    public static final String ANNOTATION_LAB_NAME          = "annotation_lab_name"  ;
    public static final String ASSEMBLY_ARCHIVE_ID          = "assembly_archive_id"   ;
    public static final String ASSEMBLY_SEQ_COUNT     = "assembly_seq_count"  ;
    public static final String AUTHOR_LIST                         = "author_list"  ;
    public static final String BAC_NAME                               = "bac_name"  ;
    public static final String BASURA                               = "basura"  ;
    public static final String BATCH_ID                             = "batch_id"  ;
    public static final String BLINDED_NUMBER         = "blinded_number"  ;
    public static final String CENTER_PROJECT         = "center_project"  ;
    public static final String COLLECTION                     = "collection"  ;
    /**
     * Collection contact set: the same nine-key shape as the annotation set, plus collection_date
     * and collection_review_email beside it.
     */
    public static final String COLLECTION_CONTACT_ADDRESS = "collection_contact_address"  ;
    public static final String COLLECTION_CONTACT_EMAIL = "collection_contact_email"  ;
    public static final String COLLECTION_CONTACT_FAX         = "collection_contact_fax"  ;
    public static final String COLLECTION_CONTACT_NAME             = "collection_contact_name"  ;
    public static final String COLLECTION_CONTACT_PHONE     = "collection_contact_phone"  ;
    public static final String COLLECTION_CONTACT_TITLE     = "collection_contact_title"  ;
    public static final String COLLECTION_DATE                      = "collection_date"  ;
    public static final String COLLECTION_INSTITUTION       = "collection_institution"  ;
    public static final String COLLECTION_LAB_ADDRESS       = "collection_lab_address"  ;
    public static final String COLLECTION_LAB_NAME                = "collection_lab_name"  ;
    public static final String COLLECTION_REVIEW_EMAIL  = "collection_review_email"  ;
    public static final String COMMENTS                             = "comments"  ;
    public static final String COMMON_NAME                    = "common_name"  ;
    public static final String CONCENTRATION                   = "concentration"  ;
    public static final String COUNTRY                               = "country"  ;
    public static final String COV_GROUP                       = "cov_group"  ;
    public static final String CREATED_BY                      = "created_by"  ;
    public static final String CUP_OF_COFFEE          = "cup_of_coffee"  ;
    public static final String DATE_RECEIVED              = "date_received"  ;
    /**
     * Unlike its lower-case neighbours, this value ends in upper-case letters, so a lookup that
     * lowers the case of keys would not find it.
     */
    public static final String DATE_SENT_TO_JCVI    = "date_sent_to_JCVI"  ;
    public static final String DATE_TO_SUBMIT         = "date_to_submit"  ;
    public static final String DAYS_TO_HOLD               = "days_to_hold"  ;
    public static final String DEPRECATED                       = "deprecated"  ;
    public static final String DISABLE_AUTO_ASSEMBLY  = "disable_auto_assembly"  ;
    public static final String DISABLE_AUTO_LOAD        = "disable_auto_load"  ;
    public static final String DISTRICT                               = "district"  ;
    public static final String EXPECTED_TOTAL               = "expected_total"  ;
    /**
     * Extraction contact set: the nine-key contact shape again, followed by extraction_date and
     * extraction_method.
     */
    public static final String EXTRACTION_CONTACT_ADDRESS = "extraction_contact_address"  ;
    public static final String EXTRACTION_CONTACT_EMAIL = "extraction_contact_email"  ;
    public static final String EXTRACTION_CONTACT_FAX         = "extraction_contact_fax"  ;
    public static final String EXTRACTION_CONTACT_NAME       = "extraction_contact_name"  ;
    public static final String EXTRACTION_CONTACT_PHONE = "extraction_contact_phone"  ;
    public static final String EXTRACTION_CONTACT_TITLE = "extraction_contact_title"  ;
    public static final String EXTRACTION_DATE                      = "extraction_date"  ;
    public static final String EXTRACTION_INSTITUTION        = "extraction_institution"  ;
    public static final String EXTRACTION_LAB_ADDRESS         = "extraction_lab_address"  ;
    public static final String EXTRACTION_LAB_NAME                 = "extraction_lab_name"  ;
    public static final String EXTRACTION_METHOD                  = "extraction_method"  ;
    public static final String FINISHING_GRADE                     = "finishing_grade"  ;
    public static final String GENDER                                         = "gender"  ;
    public static final String GENOGROUP                               = "genogroup"  ;
    public static final String GENOTYPE                                 = "genotype"  ;
    /**
     * These three keys share the has_ prefix and differ only in the suffix. The constants carry
     * only the names, not the kind of value stored under them.
     */
    public static final String HAS_454                                   = "has_454"  ;
    public static final String HAS_ILLUMINA                         = "has_illumina"  ;
    public static final String HAS_SANGER                             = "has_sanger"  ;
    public static final String HOST                                         = "host"  ;
    public static final String INHABITING_ORGAN                 = "inhabiting_organ"  ;
    public static final String INT_TRACKING_NO                   = "int_tracking_no"  ;
    public static final String IS_DRAFT                              = "is_draft"  ;
    public static final String IS_PSEUDOMOL                      = "is_pseudomol"  ;
    public static final String ISOLATE                                     = "isolate"  ;
    public static final String JIRA_ID                                 = "jira_id"  ;
    /**
     * Six keys share the jlims_ prefix: five end in study_name and one, jlims_project_name, ends
     * in project_name.
     */
    public static final String JLIMS_454_STUDY_NAME      = "jlims_454_study_name"  ;
    public static final String JLIMS_ILLUMINA_STUDY_NAME = "jlims_illumina_study_name"  ;
    public static final String JLIMS_PROJECT_NAME              = "jlims_project_name"  ;
    public static final String JLIMS_RESEQ_CLOSURE_STUDY_NAME = "jlims_reseq_closure_study_name"  ;
    public static final String JLIMS_RESEQ_STUDY_NAME    = "jlims_reseq_study_name"  ;
    public static final String JLIMS_SANGER_STUDY_NAME  = "jlims_sanger_study_name"  ;
    public static final String LABORATORY_HOST                  = "laboratory_host"  ;
    public static final String LAST_SCHEDULE                       = "last_schedule"  ;
    public static final String LAT_LON                                   = "lat_lon"  ;
    public static final String LIBRARY_ID                             = "library_id"  ;
    /**
     * The lot prefix has a smaller set than the other contact groups: address, email, name and
     * phone, with no fax, title, institution or lab keys, plus lot_start_date.
     */
    public static final String LOT_CONTACT_ADDRESS         = "lot_contact_address"  ;
    public static final String LOT_CONTACT_EMAIL             = "lot_contact_email"  ;
    public static final String LOT_CONTACT_NAME               = "lot_contact_name"  ;
    public static final String LOT_CONTACT_PHONE             = "lot_contact_phone"  ;
    public static final String LOT_START_DATE                   = "lot_start_date"  ;
    public static final String NAME                                           = "name"  ;
    /**
     * The three ncbi_ keys (accession, gi, version) are matched by prot_ keys with the same
     * suffixes below, and the prot_ set adds prot_order.
     */
    public static final String NCBI_ACCESSION                   = "ncbi_accession"  ;
    public static final String NCBI_GI                                     = "ncbi_gi"  ;
    public static final String NCBI_VERSION                           = "ncbi_version"  ;
    public static final String NEGATIVE_CONTROL            = "negative_control"  ;
    public static final String NORMALIZED_HOST               = "normalized_host"  ;
    public static final String NOTIFY                                       = "notify"  ;
    public static final String ORIGIN                                       = "origin"  ;
    public static final String PASSAGE_DATE                       = "passage_date"  ;
    public static final String PASSAGE_HISTORY                 = "passage_history"  ;
    public static final String PI                                               = "pi"  ;
    public static final String PROJECT_AGREEMENT_END_DATE = "project_agreement_end_date"  ;
    public static final String PROJECT_AGREEMENT_ID = "project_agreement_id"  ;
    public static final String PROJECT_ID                           = "project_id"  ;
    public static final String PROT_ACCESSION             = "prot_accession"  ;
    public static final String PROT_GI                           = "prot_gi"  ;
    public static final String PROT_ORDER                     = "prot_order"  ;
    public static final String PROT_VERSION                 = "prot_version"  ;
    public static final String QC_PCR                             = "qc_pcr"  ;
    /**
     * Spacing before the equals sign differs from its neighbours but has no effect; only the
     * quoted text is the key.
     */
    public static final String REGIONS_TO_ASSEMBLE= "regions_to_assemble"  ;
    public static final String REQUEST_AUTO_ASSEMBLY = "request_auto_assembly"  ;
    public static final String SAMPLE_NAME                   = "sample_name"  ;
    public static final String SAMPLE_NUMBER               = "sample_number"  ;
    public static final String SAMPLE_PLATE_LOCATION = "sample_plate_location"  ;
    public static final String SAMPLE_PROVIDER           = "sample_provider"  ;
    public static final String SEGMENT_NAME                     = "segment_name"  ;
    /**
     * Sequence contact set: the same nine keys as the annotation set, in the same order, under the
     * sequence_ prefix.
     */
    public static final String SEQUENCE_CONTACT_ADDRESS   = "sequence_contact_address"  ;
    public static final String SEQUENCE_CONTACT_EMAIL       = "sequence_contact_email"  ;
    public static final String SEQUENCE_CONTACT_FAX           = "sequence_contact_fax"  ;
    public static final String SEQUENCE_CONTACT_NAME         = "sequence_contact_name"  ;
    public static final String SEQUENCE_CONTACT_PHONE       = "sequence_contact_phone"  ;
    public static final String SEQUENCE_CONTACT_TITLE       = "sequence_contact_title"  ;
    public static final String SEQUENCE_INSTITUTION           = "sequence_institution"  ;
    public static final String SEQUENCE_LAB_ADDRESS           = "sequence_lab_address"  ;
    public static final String SEQUENCE_LAB_NAME                 = "sequence_lab_name"  ;
    public static final String SEROTYPE                                   = "serotype"  ;
    public static final String SOURCE                                       = "source"  ;
    public static final String SOURCE_TYPE                             = "source_type"  ;
    public static final String SPECIAL_NOTES                         = "special_notes"  ;
    public static final String SPECIES_CODE                           = "species_code"  ;
    public static final String SPECIMEN_SITE                         = "specimen_site"  ;
    public static final String STATUS                                         = "status"  ;
    public static final String STATUS_ON_ASSEMBLY           = "status_on_assembly"  ;
    public static final String STRAIN_NAME                           = "strain_name"  ;
    public static final String SUBMIT_ANNOTATION               = "submit_annotation"  ;
    public static final String SUBTYPE                                     = "subtype"  ;
    public static final String TAXON_ID                                   = "taxon_id"  ;
    /**
     * The value is the bare word type. Being a whole key like every other constant here, it does
     * not match longer keys that contain it, such as source_type.
     */
    public static final String TYPE                                           = "type"  ;
    public static final String VIRUS_NAME                           = "virus_name"  ;
    public static final String WEBSITE_NAME                   = "website_name"  ;
}
