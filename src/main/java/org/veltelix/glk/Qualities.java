/*
 * Source of a byte array of quality values.
 */
package org.veltelix.glk;

public interface Qualities {

	byte[] getQualities();

}
