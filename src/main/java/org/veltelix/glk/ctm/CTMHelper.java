/*
 * Lookup interface over CTM data: references with their histories and statuses, users and access
 * levels, reference and task attribute types, and tasks queried by type, status, assignee and
 * priority. Name-based lookups take the stored name of a status, type, access or user. The two
 * constants are reference status names for getReferenceStatus; the accession exporter passes
 * PUBLISHED_STATUS this way to fetch published references.
 */
package org.veltelix.glk.ctm;

import java.util.List;
import java.util.Set;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;

public interface CTMHelper {

	public static final String UNRESOLVED_STATUS = "Unresolved";
	public static final String PUBLISHED_STATUS = "Published";

	Set<Reference> getReferencesBy(ReferenceStatus status);

	Set<ReferenceHistory> getReferenceHistoriesBy(ReferenceStatus status);

	Set<ReferenceStatus> getReferenceStatuses();

	ReferenceStatus getReferenceStatus(String referenceStatusName);
	Reference getReferenceFrom(Extent extent);
	Reference getReferenceBy(EUID extentId);

	Reference getReference(int id);

	Set<Reference> getReferences();

	User getUser(String userName);
	Access getAccess(String accessName);
	Set<User> getUsersWithAccess(Access access);

	Set<ReferenceAttributeType> getReferenceAttributeTypes();
	ReferenceAttributeType getReferenceAttributeType(String attributeType);

	Set<TaskAttributeType> getTaskAttributeTypes();

	TaskAttributeType getTaskAttributeType(String attributeType);

	Set<TaskType> getTaskTypes();

	Set<TaskStatus> getTaskStatuses();

	TaskStatus getTaskStatus(String taskStatusName);

	Set<Task> getTasksByType(TaskType type);

	TaskType getTaskType(String taskTypeName);

	List<TaskType> getTaskTypesLike(String pattern);
	
	Set<Task> getTasksByStatus(TaskStatus tasksStatus);

	/**
	 * Status comes first here, the reverse of the order in the method name.
	 */
	Set<Task> getTasksByTypeAndStatus(TaskStatus tasksStatus,
			TaskType taskType);

	Set<Task> getTasksAssignedTo(User user);

	Set<Task> getTasksByPriority(TaskPriority priority);

	Set<Task> getTasksWithAtLeastPriority(TaskPriority priority);
	
}
