/*
 * Describes one tuple-file entry: its project, sample id and collection code.
 */
package org.veltelix.glk.elvira.nextgen;

public interface ElviraTuple {
	String getProject();
	String getSampleId();
	String getCollectionCode();
	@Override
	String toString();
}
