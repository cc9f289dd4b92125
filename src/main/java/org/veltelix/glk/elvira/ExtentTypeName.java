package org.veltelix.glk.elvira;

/**
 * <code>ExtentTypeName</code>
 * All known extent type names.
 *
 */
public enum ExtentTypeName {
	BAC,
	GENOMIC_LIBRARY,
	AMPLICON,
	COLLECTION,
	GENOME,
	INSERT,
	LOT,
	SAMPLE,
	SEGMENT,
	TRANSPOSON;
}
