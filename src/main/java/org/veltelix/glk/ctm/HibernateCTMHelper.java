/*
 * Answers CTMHelper lookups by building Hibernate Criteria queries through one HibernateHelper
 * fixed at construction. Each method gets a Criteria for one entity class from that helper and
 * adds zero or more property restrictions. It then calls uniqueResult for a single lookup, or list
 * for a collection, which HelperUtil turns into a typed Set or List. Single lookups therefore
 * return null when nothing matches and, per Hibernate, throw when more than one row matches.
 * getReference(int) is the exception: it loads by primary key through the Session.
 */
package org.veltelix.glk.ctm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.helpers.DefaultHibernateHelper;
import org.veltelix.glk.helpers.HelperUtil;
import org.veltelix.glk.helpers.HibernateHelper;

/**
 * <code>HibernateCTMHelper</code> is a implementation of
 * CTMHelper that uses the Hibernate persistence layer to 
 * read the database.  If the helper is created without
 * explicitly specifying a HibernateHelper then it 
 * uses the DefaultHibernateHelper.
 *
 */
public class HibernateCTMHelper implements CTMHelper {


	/**
	 * Set once by the constructors and used by every query method; it is never reassigned in this
	 * class.
	 */
	private HibernateHelper hibernateHelper;

	/**
	 * Creates a new HibernateCTMHelper
	 * that uses the {@link DefaultHibernateHelper}
	 * to do its queries.
	 */
	public HibernateCTMHelper(){
		// Chains to the HibernateHelper constructor, so all three constructors end by setting the
		// same field.
		this(new DefaultHibernateHelper());
	}
	/**
	 * Creates a new HibernateCTMHelper
	 * which uses a {@link DefaultHibernateHelper}
	 * wrapping the given {@link Session}
	 * to do its queries.
	 * @param session the <code>Session</code>
	 * to use.
	 */
	public HibernateCTMHelper(Session session){
		this(new DefaultHibernateHelper(session));
	}
	/**
	 * Creates a new HibernateCTMHelper
	 * which uses the provided {@link HibernateHelper}
	 * to do its queries.
	 * @param helper the <code>HibernateHelper</code>
	 * to use.
	 */
	public HibernateCTMHelper(HibernateHelper helper){
		// There is no null check here: a null helper is stored and fails with a
		// NullPointerException at the first query.
		this.hibernateHelper = helper;
	}
	
	public HibernateHelper getHibernateHelper() {
		return hibernateHelper;
	}
	@Override
	public Set<Reference> getReferencesBy(ReferenceStatus status) {
		// The results become a Set, so rows that are equal under the entity's equals collapse into
		// one entry.
		return HelperUtil.convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(Reference.class)
									.add(Restrictions.eq("status", status))
									.list());
	}
	
	@Override
	public Set<ReferenceStatus> getReferenceStatuses() {
		return HelperUtil.convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(ReferenceStatus.class)
									.list());
	}
	@Override
	public ReferenceStatus getReferenceStatus(final String statusName) {
		return (ReferenceStatus)hibernateHelper.createCriteriaQuery(ReferenceStatus.class)
					.add(Restrictions.eq("name", statusName))
					.uniqueResult();
	}
	@Override
	public Reference getReferenceFrom(Extent extent) {
		// Matches on Reference.extentId through the extent's EUID, not on the reference's own id;
		// a null extent throws a NullPointerException here.
		return getReferenceBy(extent.getId());
	}
	@Override
	public Reference getReferenceBy(EUID euid) {
		return (Reference) hibernateHelper.createCriteriaQuery(Reference.class)
										.add(Restrictions.eq("extentId", euid))
										.uniqueResult();
	}
	@Override
	public User getUser(String userName) {
		return (User)  hibernateHelper.createCriteriaQuery(User.class)
										.add(Restrictions.eq("name",userName))
										.uniqueResult();
	}
	@Override
	public Access getAccess(String description) {
		return (Access)  hibernateHelper.createCriteriaQuery(Access.class)
										.add(Restrictions.eq("description",description))
										.uniqueResult();
	}
	@Override
	public Set<User> getUsersWithAccess(Access access) {
		// Matches by level, not by identity: for a given level of 2, users at level 2, 3 and above
		// are returned. A null access throws a NullPointerException before any query runs.
		return HelperUtil.convertListIntoGenericSet(hibernateHelper.createCriteriaQuery(User.class)
				.add(Restrictions.ge("access.level", access.getLevel()))
				.list());
	}
	@Override
	public Reference getReference(int ctmReferenceId) {
		// Session.get loads by primary key and returns null when no row has that id.
		return (Reference) hibernateHelper.getSession().get(Reference.class, ctmReferenceId);
	}
	@Override
	public Set<ReferenceAttributeType> getReferenceAttributeTypes() {
		return HelperUtil.<ReferenceAttributeType>convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(ReferenceAttributeType.class).list());
	}
	@Override
	public Set<TaskAttributeType> getTaskAttributeTypes() {
		return HelperUtil.<TaskAttributeType>convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(TaskAttributeType.class).list());
	}
	@Override
	public Set<TaskType> getTaskTypes() {
		return HelperUtil.convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(TaskType.class).list());
	}
	@Override
	public Set<TaskStatus> getTaskStatuses() {
		return HelperUtil.convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(TaskStatus.class).list());
	}
	@Override
	public TaskStatus getTaskStatus(String name) {
		return (TaskStatus) hibernateHelper.createCriteriaQuery(TaskStatus.class)
					.add(Restrictions.eq("name", name))
					.uniqueResult();
	}
	@Override
	public TaskAttributeType getTaskAttributeType(String name) {
		return (TaskAttributeType) hibernateHelper.createCriteriaQuery(TaskAttributeType.class)
					.add(Restrictions.eq("name", name))
					.uniqueResult();
	}
	@Override
	public ReferenceAttributeType getReferenceAttributeType(String name) {
		return (ReferenceAttributeType) hibernateHelper.createCriteriaQuery(ReferenceAttributeType.class)
				.add(Restrictions.eq("name", name))
				.uniqueResult();
	}
	@Override
	public Set<Task> getTasksByType(TaskType type) {
		return HelperUtil.<Task>convertListIntoGenericSet(hibernateHelper.createCriteriaQuery(Task.class)
			.add(Restrictions.eq("type", type))
			.list());
	}
	@Override
	public Set<Task> getTasksAssignedTo(User user) {
		return HelperUtil.<Task>convertListIntoGenericSet(hibernateHelper.createCriteriaQuery(Task.class)
			.add(Restrictions.eq("assignedTo", user))
			.list());
	}
	@Override
	public Set<Task> getTasksByPriority(TaskPriority priority) {
		return HelperUtil.<Task>convertListIntoGenericSet(hibernateHelper.createCriteriaQuery(Task.class)
				.add(Restrictions.eq("priority", priority))
				.list());
	}
	@Override
	public Set<Task> getTasksWithAtLeastPriority(TaskPriority priority) {
		// The IN list holds the given priority plus every priority its getHigherPriorities
		// reports. For a priority with two higher ones, the query matches three values, including
		// the exact level asked for.
		List<TaskPriority> priorities = new ArrayList<TaskPriority>();
		priorities.add(priority);
		priorities.addAll(priority.getHigherPriorities());
		return HelperUtil.<Task>convertListIntoGenericSet(hibernateHelper.createCriteriaQuery(Task.class)
				.add( Restrictions.in("priority", priorities))
				.list());
		
	}
	@Override
	public Set<Task> getTasksByStatus(TaskStatus status) {
		return HelperUtil.<Task>convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(Task.class)
					.add(Restrictions.eq("status", status))
					.list());
	}
	@Override
	public Set<Task> getTasksByTypeAndStatus(TaskStatus status, TaskType type) {
		// Both restrictions are combined with AND. The status parameter comes before type, the
		// reverse of the method name.
		return HelperUtil.<Task>convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(Task.class)
					.add(Restrictions.eq("status", status))
					.add(Restrictions.eq("type", type))
					.list());
	}
	@Override
	public TaskType getTaskType(String name) {
		return (TaskType)hibernateHelper.createCriteriaQuery(TaskType.class)
							.add(Restrictions.eq("name", name))
							.uniqueResult();
	}
	@Override
	public List<TaskType> getTaskTypesLike(String like) {
		
		// Restrictions.like uses the argument as the whole SQL pattern, so callers must add
		// wildcards such as % themselves; without one it acts as an exact match. The result is a
		// List rather than a Set.
		return HelperUtil.convertListIntoGenericList(
				hibernateHelper.createCriteriaQuery(TaskType.class)
									.add(Restrictions.like("name", like))
									.list());
	}
	/**
	 * Not part of CTMHelper; it exposes a raw Criteria from the same HibernateHelper for queries
	 * the finders here do not cover.
	 */
	public Criteria createCriteria(Class<?> c){
		return hibernateHelper.createCriteriaQuery(c);
	}
	@Override
	public Set<Reference> getReferences() {
		return HelperUtil.<Reference>convertListIntoGenericSet(
					hibernateHelper.createCriteriaQuery(Reference.class).list());
	}
	@Override
	public Set<ReferenceHistory> getReferenceHistoriesBy(ReferenceStatus status) {
		// Filters history rows, not references, so one reference can appear through several
		// entries.
		return HelperUtil.<ReferenceHistory>convertListIntoGenericSet(
				hibernateHelper.createCriteriaQuery(ReferenceHistory.class)
						.add(Restrictions.eq("status", status))
						.list());
	}
}
