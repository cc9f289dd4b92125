/*
 * Holds three immutable strings with no checks, and its toString gives the comma-separated form
 * described above.
 */
package org.veltelix.glk.elvira.nextgen;

import org.veltelix.glk.Extent;

/**
 * A plain {@link ElviraTuple}; its text form is "project,collection,sampleId", which
 * {@link NextGenUtil#parseElviraTupleFrom(String)} reads back.
 */
public class DefaultElviraTuple implements ElviraTuple {
	private final String project;
	private final String collectionCode;
	private final String sampleId;

	public DefaultElviraTuple(String project, String collectionCode, String sampleId) {
		this.project = project;
		this.collectionCode = collectionCode;
		this.sampleId = sampleId;
	}

	/**
	 * The tuple of a sample extent: its collection is the sample's grandparent.
	 */
	public static ElviraTuple create(String project, Extent sample) {
		// The sample must have a parent and a grandparent, or this line throws a
		// NullPointerException; the sample's own reference becomes the sample id.
		return new DefaultElviraTuple(project,
				sample.getParent().getParent().getReference(),
				sample.getReference());
	}

	@Override
	public String getProject() {
		return project;
	}

	@Override
	public String getSampleId() {
		return sampleId;
	}

	@Override
	public String getCollectionCode() {
		return collectionCode;
	}

	@Override
	public String toString() {
		// For example, project "flu", collection "ABC" and sample "123" give "flu,ABC,123".
		return project + "," + collectionCode + "," + sampleId;
	}
}
