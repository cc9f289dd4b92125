/*
 * Implemented by anything that DateComparator orders by its date.
 */
package org.veltelix.glk.ctm;

import java.util.Date;

public interface Dateable {

	Date getDate();
}
