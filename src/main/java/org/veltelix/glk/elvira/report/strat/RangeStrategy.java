/*
 * Contract for reducing a list of ranges to one range, with a short label that names the method
 * used.
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.List;

import org.veltelix.jillion.core.Range;

public interface RangeStrategy {


    Range analyize(List<Range> ranges);
    String getDescription();
}
