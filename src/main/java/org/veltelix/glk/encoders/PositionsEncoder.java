/*
 * Contract for writing an array of peak positions as text.
 */
package org.veltelix.glk.encoders;

public interface PositionsEncoder {

	String encode(short[] positions);
}
