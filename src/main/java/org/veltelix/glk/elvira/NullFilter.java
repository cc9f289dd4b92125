package org.veltelix.glk.elvira;

/**
 * Accepts every amplicon extent. The argument is never read, so a null argument is accepted too.
 */
public class NullFilter implements AmpliconFilter{

	@Override
	public boolean accept(AmpliconExtent ampliconExtent) {
		return true;
	}

}
