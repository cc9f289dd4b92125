/*
 * Contract for writing an array of quality values as text.
 */
package org.veltelix.glk.encoders;

public interface QualitiesEncoder {

	String encode(byte[] qualities);
}
