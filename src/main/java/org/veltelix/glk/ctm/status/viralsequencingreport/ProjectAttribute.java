/*
 * Checks the project attributes on an extent and feeds each into a ProjectAgreementRecord.Builder.
 * Each constant names its extent attribute type and the label used in error messages. visitBuilder
 * checks its arguments, then asks isMissing whether the extent inherits the attribute, and throws
 * ValidationException if a required one is absent. Only after that does it call the constant's own
 * visitBuilderImplementation. PROJECT_AGREEMENT_ID, STATUS and CEIRS override what counts as
 * missing.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.ElviraUtil;
import org.joda.time.DateTime;

public enum ProjectAttribute{
    PROJECT_AGREEMENT_ID("project_agreement_id","proj agreement #") {
        @Override
        public void visitBuilderImplementation(DBHelpers helpers,Extent extent,  ProjectAgreementRecord.Builder builder) {
            //no-op
        }
        @Override
        public boolean isMissing(DBHelpers helpers, Extent extent) {
            //if this is a collection it will never have a project agreement id
            //so in that case override by saying that it is NOT missing
            return !helpers.isCollection(extent) && super.isMissing(helpers, extent);
        }
    },
    PI("pi"){
        @Override
        public void visitBuilderImplementation(DBHelpers helpers,Extent extent, ProjectAgreementRecord.Builder builder) {
            String piString =getStringValue(helpers,extent);
            builder.addCollaborator(piString);
        }
    },
    INSTITUTION("collection_institution", "institution"){
        @Override
        public void visitBuilderImplementation(DBHelpers helpers,Extent extent,  ProjectAgreementRecord.Builder builder) {
            String institutionString = getStringValue(helpers,extent);
            builder.addInstitution(institutionString);
        }
    },
    ORIGIN("origin"){
                @Override
                public void visitBuilderImplementation(DBHelpers helpers,Extent extent, ProjectAgreementRecord.Builder builder) {
                    String originString = getStringValue(helpers,extent);
                    builder.addStudyObjective(originString);
                }
    },
    PLANNED("expected_total"){
        @Override
        public void visitBuilderImplementation(DBHelpers helpers, Extent extent , ProjectAgreementRecord.Builder builder) throws ValidationException {
            //lots shouldn't have the expected_total AttributeType
            //so check its parent instead
            if(helpers.isLot(extent) && helpers.inheritsAttribute(extent.getParent(),getExtentAttributeTypeName())) {
               //expected total already counted at collection so skip it here.
                return;
            }
            // The trimmed string must parse as a whole int: " 40 " gives 40. "40.5" or a null
            // value makes parseInt throw, and that is rethrown as ValidationException with the
            // parser's message.
            String planned =getStringValue(helpers,extent);
            try {
                int plannedCount = Integer.parseInt(planned);
                builder.addPlannedSamples(plannedCount);
            } catch (NumberFormatException nfe) {
                throw new ValidationException("Invalid number [" + nfe.getMessage() + "]");
            }
        }
    },
    STATUS("status"){
            @Override
            public void visitBuilderImplementation(DBHelpers helpers,Extent extent,  ProjectAgreementRecord.Builder builder){
                String statusTypeString =getStringValue(helpers,extent);
                builder.addCollectionStatus(CollectionStatus.parseStatus(statusTypeString));
            }
            @Override
            public boolean isMissing(DBHelpers helpers, Extent extent) {
                //only collections require a collection status
                //so anything else is never reported as missing
                return helpers.isCollection(extent) && super.isMissing(helpers, extent);
            }
    },
    END_DATE("project_agreement_end_date","end date"){
        @Override
        public void visitBuilderImplementation(DBHelpers helpers, Extent extent, ProjectAgreementRecord.Builder builder) throws ValidationException{
            String endDateAsString = getStringValue(helpers,extent);
            try {
                // Any IllegalArgumentException from parseDate becomes a ValidationException with a
                // fixed message that does not include the bad text.
                DateTime endDate = ElviraUtil.parseDate(endDateAsString);
                builder.endDate(endDate);
            } catch (IllegalArgumentException e) {
                throw new ValidationException("Invalid date");
            }
        }
    },
    CEIRS("CEIRS"){
        @Override
        public void visitBuilderImplementation(DBHelpers helpers,Extent extent, ProjectAgreementRecord.Builder builder) {
            // The value itself is never read; the builder is marked CEIRS only if the attribute is
            // inherited.
            if(helpers.inheritsAttribute(extent,getExtentAttributeTypeName())){
                builder.isCEIRS();
            }
        }

        @Override
        public boolean isMissing(DBHelpers helpers, Extent extent) {
            //it could be either way so we are always satisfied.
            return false;
        }
    },
    ;
    private final String extentAttributeTypeName;
    private final String errorMessageName;


    private ProjectAttribute(String extentName) {
        this(extentName, extentName);
    }
    private ProjectAttribute(String extentName,String errorName) {
        this.extentAttributeTypeName = extentName;
        this.errorMessageName = errorName;
    }

    @Override
    public String toString() {
        return errorMessageName;
    }

    String getExtentAttributeTypeName(){
        return extentAttributeTypeName;
    }
    /**
     * Looks up the attribute type by name, then the attribute the extent has or inherits. Returns
     * the value with surrounding whitespace trimmed, or null when the attribute or its value is
     * absent.
     */
    String getStringValue(DBHelpers helpers, Extent extent){

        ExtentAttributeType extentType = helpers.getExtentAttributeType(getExtentAttributeTypeName());
        ExtentAttribute attribute = helpers.getGlkHelper().getInheritedAttribute(extent, extentType);
       if(attribute !=null && attribute.getValue() !=null) {
           return attribute.getValue().trim();
       }
        return null;
    }
    /**
     * Order matters: arguments first, then the missing check, then the constant's own handling. So
     * visitBuilderImplementation gets non-null arguments and, unless isMissing is overridden, an
     * attribute that is present. Null arguments raise ValidationException rather than
     * NullPointerException.
     */
    void visitBuilder(DBHelpers helpers,Extent extent, ProjectAgreementRecord.Builder builder) throws ValidationException{
        if(helpers ==null || extent ==null || builder ==null){
            throw new ValidationException("Missing argument, helpers, extent or builder");
        }
        if(isMissing(helpers,extent)){
            throw new ValidationException(helpers.getErrorMessage(extent, "is missing", this));
        }
        visitBuilderImplementation(helpers,extent, builder);
    }
    
    boolean isMissing(DBHelpers helpers, Extent extent){
        // Default rule: every attribute is required and counts as missing when the extent does not
        // inherit it.
        return !helpers.inheritsAttribute(extent,getExtentAttributeTypeName());
    }
    
    protected abstract void visitBuilderImplementation(DBHelpers helpers,Extent extent, ProjectAgreementRecord.Builder builder) throws ValidationException;

}
