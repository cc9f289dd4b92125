/*
 * Builds the DataRetriever objects that read one value per extent for a report column. The
 * attribute-backed retrievers share a base that resolves an ExtentAttributeType by name and reads
 * the inherited attribute through DBHelpers. Each then returns that value as text, parses it into
 * an Integer, or reports only whether the attribute is present. The other retrievers count
 * reference statuses across a lot's child extents with a native SQL query, ask a FundingHelper for
 * funding sources, or map the database name to a VirusType. Only attribute retrievers built as
 * required can report a value as missing; all the other isMissing methods return false.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.helpers.FundingHelper;
import org.veltelix.glk.helpers.FundingHelper.FundingSource;
import org.veltelix.glk.util.Tally;

public class DataRetrieverFactory{
	private static final Logger log = Logger.getLogger(DataRetrieverFactory.class);
	
	/**
	 * Holds the attribute type name and the required flag, which drive both the lookup and
	 * isMissing.
	 */
	private static abstract class AbstractDataRetriever<DATA_RETURN_TYPE> implements DataRetriever<DATA_RETURN_TYPE>{

		protected final String attributeType;
		protected final boolean required;
		
		public AbstractDataRetriever(String attributeName, boolean isRequired){
			this.attributeType = attributeName;
			this.required = isRequired;
		}
		
		/**
		 * An unknown type name throws ValidationException, while a known type that the extent does
		 * not inherit yields null, so a misspelled name fails instead of looking like an empty
		 * value.
		 */
		public String retrieveDBObject(DBHelpers helpers, Extent extent) throws ValidationException {
			ExtentAttributeType type = helpers.getExtentAttributeType(this.attributeType);
			if (type == null)
				throw new ValidationException("Unknown ExtentAttributeType: "+this.attributeType);
			ExtentAttribute value = helpers.getGlkHelper().getInheritedAttribute(extent, type);
			if (value == null)
				return null;
			else
				return value.getValue();
		}
		
		@Override
		public boolean isMissing(DBHelpers helpers, Extent extent) {
			// A non-required attribute is never missing; a required one is missing when
			// inheritsAttribute returns false.
			return (required) && (!helpers.inheritsAttribute(extent, attributeType));
		}
	}
	
	public static DataRetriever<String> getStringAttributeRetriever(String attributeName, boolean isRequired){
		return new AbstractDataRetriever<String>(attributeName, isRequired){
			@Override
			public String retrieveData(DBHelpers helpers, Extent extent) throws ValidationException {
				return retrieveDBObject(helpers, extent);
			}
		};
	}
	
	public static DataRetriever<Integer> getNumberAttributeRetriever(String extentAttributeType, boolean isRequired, boolean ignoreErrors){
		return new AbstractDataRetriever<Integer>(extentAttributeType, isRequired){
			@Override
			public Integer retrieveData(DBHelpers helpers, Extent extent) throws ValidationException {
				String value = retrieveDBObject(helpers, extent);
				// Null and empty text return null without parsing. For example "12" gives 12,
				// while "12a" throws ValidationException when ignoreErrors is false and otherwise
				// logs a warning and returns null.
				if (value != null && !value.isEmpty()){
					try {
						return Integer.valueOf(value);
					}
					catch (NumberFormatException nfe){
						String message = "Value for '"+this.attributeType+"' could not be parsed as a number: "+value;
						if (!ignoreErrors)
							throw new ValidationException(message);
						else
							log.warn(message);
					}
				}
				return null;
			}
		};
	}
	
	public static DataRetriever<Boolean> getBooleanAttributeRetriever(String attributeName, boolean isRequired){
		return new AbstractDataRetriever<Boolean>(attributeName,  isRequired){
			@Override
			public Boolean retrieveData(DBHelpers helpers, Extent extent) throws ValidationException {
				// Returns whether the attribute is inherited, not its stored value, so an
				// attribute present with any value gives true.
				return helpers.inheritsAttribute(extent, attributeType);
			}
		};
	}
	
	public static DataRetriever<Tally<String>> getTallyAttributeRetriever(final String attributeName){
		return new DataRetriever<Tally<String>>(){
			
			@Override
			public boolean isMissing(DBHelpers helpers, Extent extent) {
				return false;
			}

			@Override
			public Tally<String> retrieveData(DBHelpers helpers, Extent lot) throws ValidationException {
				// Extents that are not lots give null instead of a tally.
				if (!helpers.isLot(lot))
					return null;
				return helpers.getTallyFromParentAndExtentAttributeType(lot, helpers.getExtentAttributeType(attributeName), true, true);
			}
			
		};
	}
	
	public static DataRetriever<Tally<String>> getCTMStatusTallyRetriever(){
		return new DataRetriever<Tally<String>>(){
			
			@SuppressWarnings("unchecked")
			@Override
			public Tally<String> retrieveData(DBHelpers helpers, Extent lot) throws ValidationException {
				if (!helpers.isLot(lot))
					return null;
				long lotId = helpers.safeGetExtentId(lot);
				// A negative id is treated as having no id, so no query is run.
				if (lotId < 0)
					return null;
				Tally<String> referenceStatusTally = new Tally<String>();
				// Counts ctm_reference rows whose value equals a child extent's id converted to
				// text, grouped by status; for a lot with children 10 and 11 whose references both
				// have status received, one row (received, 2) comes back.
				List<Object> statusTallies = helpers.getSession().createSQLQuery(
					      "SELECT s.ctm_reference_status_id AS {status.id}, s.name "
					    + "                   AS {status.name}, COUNT(r.ctm_reference_id) AS total "
					    + "FROM ctm_reference r "
					    + "JOIN (SELECT Extent_id FROM Extent WHERE parent_id = :parent_id) e "
					    + "ON r.value = CONVERT(VARCHAR(30),e.Extent_id)  "
					    + "JOIN ctm_reference_status s  "
					    + "ON r.ctm_reference_status_id = s.ctm_reference_status_id "
					    + "GROUP BY (s.ctm_reference_status_id)")
					      .addEntity("status",ReferenceStatus.class)
					      .addScalar("total", Hibernate.INTEGER)
					      .setLong("parent_id", lotId).list();
				for(Object result : statusTallies){
					// Row order follows addEntity then addScalar: element 0 is the ReferenceStatus
					// and element 1 is the Integer count.
					Object[] results = (Object[])result;
					ReferenceStatus referenceStatus = (ReferenceStatus) results[0];
					Integer count = (Integer) results[1];
					referenceStatusTally.add(referenceStatus.getName(), count);
				}

				return referenceStatusTally;
			}

			@Override
			public boolean isMissing(DBHelpers helpers, Extent extent) {
				return false;
			}
			
		};
	}
	
	public static DataRetriever<EnumSet<FundingSource>> getFundRetriever(final EnumSet<FundingSource> validFundingSources){
		return new DataRetriever<EnumSet<FundingSource>>(){

			@Override
			public EnumSet<FundingSource> retrieveData(DBHelpers helpers, Extent extent) throws ValidationException {
				// A new FundingHelper is built on each call from the funding sources captured when
				// the retriever was created.
				FundingHelper helper = new FundingHelper(validFundingSources, helpers.getGlkHelper());
				return helper.getFundingSources(extent);
			}

			@Override
			public boolean isMissing(DBHelpers helpers, Extent extent) {
				return false;
			}
			
		};
	}
	
	public static DataRetriever<VirusType> getVirusTypeRetriever(){
		return new DataRetriever<VirusType>(){

			@Override
			public VirusType retrieveData(DBHelpers helpers, Extent extent) throws ValidationException {
				// Depends only on the database name and ignores the extent, so every extent read
				// from one database gets the same type.
				return VirusType.getTypeForProjectDb(helpers.getDBName());
			}

			@Override
			public boolean isMissing(DBHelpers helpers, Extent extent) {
				return false;
			}
			
		};
	}
}
