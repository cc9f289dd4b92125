package org.veltelix.glk.elvira;

/**
 * <code>ClosureReadFilter</code> is an {@link AmpliconFilter} that excludes any Amplicon's
 * that whose description is "closure".
 *
 */
public class ClosureReadFilter implements AmpliconFilter {

	private static final String CLOSURE_AMPLICON_DESC ="CLOSURE";
	
	@Override
	public boolean accept(AmpliconExtent AmpliconExtent) {
		// Rejects any description found inside "CLOSURE", including an empty one.
		return ! CLOSURE_AMPLICON_DESC.contains(AmpliconExtent.getDescription());
	}

}
