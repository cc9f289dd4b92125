package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.util.Tally;
import org.veltelix.jillion.core.util.JoinedStringBuilder;

/**
 * Commonly used database methods.
 */
class DBHelpers{
	
	/**
	 * A null lookup result is stored too, so a missing attribute type is looked up only once.
	 */
	private final Map<String, ExtentAttributeType> extentTypeCache = new HashMap<String, ExtentAttributeType>();
	
	private final ProjectDbAuthorizer db;
	private final Session session;
	private final GLKHelper glkHelper;
	private final ReferenceStatus PUBLISHED, UNRESOLVED;
	private final ExtentAttributeType DEPRECATED;
	private final ExtentType lotExtentType,collectionExtentType;

	/**
	 * Opens the one session that every query here uses until closeSession. Statuses and types are
	 * fetched once, so the status names must match database rows exactly.
	 */
	DBHelpers(ProjectDbAuthorizer dbAuth){
		this.db = dbAuth;
		
		session = new CTMElviraGLKSessionBuilder(db).build();
		
		glkHelper = new HibernateGLKHelper(session);
		CTMHelper ctmHelper = new HibernateCTMHelper(session);
		
		PUBLISHED = ctmHelper.getReferenceStatus("Published");
		UNRESOLVED = ctmHelper.getReferenceStatus("Unresolved");
		DEPRECATED = glkHelper.getExtentAttributeType("deprecated");
		lotExtentType = glkHelper.getExtentType(ExtentTypeName.LOT);
		collectionExtentType = glkHelper.getExtentType(ExtentTypeName.COLLECTION);
	}
	String getDBName(){
		return db.getProject();
	}
	GLKHelper getGlkHelper(){
		return glkHelper;
	}
	Session getSession(){
		return session;
	}
	boolean inheritsAttribute(Extent extent, String attributeName){
		ExtentAttributeType extentType= getExtentAttributeType(attributeName);
		return glkHelper.inheritsAttribute(extent,extentType);
	}
	
	boolean isDeprecated(Extent extent){
		return glkHelper.isDeprecated(extent);
	}
	
	ReferenceStatus getPublishedStatus(){
		return PUBLISHED;
	}
	ReferenceStatus getUnresolvedStatus(){
		return UNRESOLVED;
	}
	/**
	 * Compares against the lot type fetched at construction.
	 */
	boolean isLot(Extent extent){
		return lotExtentType.equals(extent.getType());
	}
	
	boolean isCollection(Extent extent){
		return collectionExtentType.equals(extent.getType());
	}
	
	Collection<Extent> getAllCollections(){
		return getGlkHelper().getExtents(collectionExtentType);
	}
	
	Collection<Extent> getAllLots(){
		return getGlkHelper().getExtents(lotExtentType);
	}
	
	void closeSession(){
		session.close();
	}
	
	/*
	 * attribute types are cached to avoid looking up the same object repeatedly.
	 */
	ExtentAttributeType getExtentAttributeType(String attributeName){
		if(!extentTypeCache.containsKey(attributeName)){
			extentTypeCache.put(attributeName, glkHelper.getExtentAttributeType(attributeName));
		}
		return extentTypeCache.get(attributeName);
	}
	
	String getErrorMessage(Extent extent, String problem){
		return getErrorMessage(extent, problem, Collections.<ProjectAttribute>emptyList());
	}
	
	String getErrorMessage(Extent extent, String problem, ProjectAttribute attribute){
		return getErrorMessage(extent, problem, Collections.singletonList(attribute));
	}
	
	String getErrorMessage(Extent extent, String problem, Collection<ProjectAttribute> attributes){
		// The result is the database name, two spaces, the extent reference, the problem, and the
		// attributes joined by commas. With no attributes the line ends in a space.
		return getDBName()+"  " + extent.getReference() +" "+problem +" " + new JoinedStringBuilder(attributes).glue(",").build();
	}
	/**
	 * Get a {@link Tally} of all the {@link ReferenceStatus}es of the lot.
	 * @param lot the lot {@link Extent} to get the tally for; can be null (in which case
	 * a null Tally will be returned).
	 * @return a tally of all {@link ReferenceStatus}es of all
	 * the children of the given lot; or {@code null} if {@code lot} was {@code null}.
	 */
	Tally<ReferenceStatus> getCTMReferenceStatusTallyForLot(Extent lot){
		long lotId = safeGetExtentId(lot);
		// Any negative id means a null lot or a lot without an id.
		if(lotId <0){
			return null;
		}
		final Tally<ReferenceStatus> referenceStatusTally = new Tally<>();
		// Counts references per status among the lot's direct children that have no deprecated
		// attribute. The left join with the IS NULL check drops deprecated children. The reference
		// value holds the extent id as text, so the id is converted before comparing. Statuses
		// with no references return no row and are absent from the tally.
		List<?> statusTallies = session.createSQLQuery(
				""
				+ "SELECT"
				+ " s.ctm_reference_status_id AS {status.id},"
				+ " s.name                    AS {status.name},"
				+ " COUNT(r.ctm_reference_id) AS total"


				+ " FROM ctm_reference r JOIN "
				//get BAC ids from lots
				+ "(SELECT ee.Extent_id FROM Extent ee LEFT JOIN "
				+"(SELECT Extent_id FROM ExtentAttribute WHERE ExtentAttributeType_id = :deprecated )"
				+ " a ON ee.Extent_id = a.Extent_id"
				+ " WHERE parent_id = :parent_id AND a.Extent_id IS NULL"
				+ " )"//end sub-select for BACS
				+ " e ON r.value = CONVERT(VARCHAR(30),e.Extent_id) "
				+ " JOIN ctm_reference_status s "

				+ " ON r.ctm_reference_status_id = s.ctm_reference_status_id"
				+ " GROUP BY (s.ctm_reference_status_id)"

				).addEntity("status", ReferenceStatus.class)
				.addScalar("total", Hibernate.INTEGER)
				.setLong("parent_id", lotId)
				.setInteger("deprecated", DEPRECATED.getId())


				.list();


		for(Object result : statusTallies){
			Object[] results = (Object[]) result;

			// Each row holds the status entity first and then the count, in the order they were
			// added to the query.
			ReferenceStatus referenceStatus =(ReferenceStatus) results[0];
			Integer count = (Integer) results[1];
			referenceStatusTally.add(referenceStatus, count);
		}
		return referenceStatusTally;

	}

	/**
	 * Get a {@link Tally} of all the {@link ExtentAttribute}s of a particular type of all children of given lot.
	 * @param lot the lot {@link Extent} to get the attributes of the children for; can be null (in which case
	 * a null Tally will be returned).
	 * @param type the {@link ExtentAttributeType} to get the values of the children of the lot.
	 * @param publishedOnly if true only "Published" children will be included in the returned {@link Tally},
	 * can be false to include all children.
	 * @return a tally of all the {@link ExtentAttribute}s of the given type 
	 * of all children of given lot; or {@code null} if {@code lot} was {@code null} or the given
	 * {@code ExtentAttributeType} was null.
	 */
	Tally<String> getTallyFromParentAndExtentAttributeType(Extent lot, ExtentAttributeType type, boolean publishedOnly, boolean excludeDeprecated){
		long lotId = safeGetExtentId(lot);
		if(lotId < 0 || type ==null){
			return null;
		}
		
		// Only children that have the attribute are counted, grouped by its value. For example,
		// children with values A, A and B give A=2 and B=1.
		final Tally<String> tally = new Tally<>();
		String selectSQL = ""
				+ "SELECT a.value AS category, COUNT(a.Extent_id) AS total"
				+ " FROM Extent e ";
		String attributeJoin = "JOIN (SELECT Extent_id, value FROM ExtentAttribute WHERE ExtentAttributeType_id = :attribTypeId) a ON a.Extent_id = e.Extent_id ";
		String publishedOnlyJoin = "JOIN (SELECT value FROM ctm_reference WHERE ctm_reference_status_id = :publishedId) r ON r.value = CONVERT(VARCHAR(30),e.Extent_id) ";
		// A child is dropped only when it has a deprecated attribute with a non-null value.
		String excludeDeprecatedJoin = "LEFT JOIN (SELECT Extent_id, value FROM ExtentAttribute WHERE ExtentAttributeType_id = :deprecatedId) d ON d.Extent_id = e.Extent_id ";
		String whereSQL = "WHERE e.parent_id = :parent_id ";
		String excludeDeprecatedWhere = "AND d.value IS NULL ";
		String groupBySQL = "GROUP BY (a.value)";
		
		// Every join must come before WHERE, and the deprecated condition must come after it.
		String sql = selectSQL;
		sql+=attributeJoin;
		if(publishedOnly){
			sql+=publishedOnlyJoin;
		}
		if(excludeDeprecated){
			sql+=excludeDeprecatedJoin;
		}
		sql+=whereSQL;
		if(excludeDeprecated){
			sql+=excludeDeprecatedWhere;
		}
		sql+= groupBySQL;
		
		Query query = session.createSQLQuery(sql)
				.addScalar("category", Hibernate.STRING)
				.addScalar("total", Hibernate.INTEGER)
				.setInteger("attribTypeId", type.getId())
				.setLong("parent_id", lotId);
		// Each optional parameter is set only when its fragment is in the SQL, because Hibernate
		// rejects a named parameter that the query does not contain.
		if(publishedOnly){
			query = query.setInteger("publishedId", PUBLISHED.getId());
		}
		if(excludeDeprecated){
			query = query.setInteger("deprecatedId", DEPRECATED.getId());
		}
		List<?> attributeTallies = query.list();
		for(Object result : attributeTallies){
			Object[] results = (Object[]) result;

			String category =(String) results[0];
			Integer count = (Integer) results[1];
			tally.add(category, count);
		}
		return tally;
	}

	/**
	 * Returns -1 when the extent, its id, or the id's value is null. Callers treat any negative
	 * result as absent.
	 */
	long safeGetExtentId(Extent extent){
		if(extent==null || extent.getId()==null || extent.getId().getValue()==null){
			return -1;
		}
		return extent.getId().getValue().longValue();
	}
}
