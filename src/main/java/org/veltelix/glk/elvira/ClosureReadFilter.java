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
		// Rejects only the description "closure", in any case; a null description is kept.
		return ! CLOSURE_AMPLICON_DESC.equalsIgnoreCase(AmpliconExtent.getDescription());
	}

}
