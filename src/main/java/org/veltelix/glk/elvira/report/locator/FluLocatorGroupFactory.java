/*
 * Hands out two shared group instances: only the exact, case-sensitive name "A" selects FLU_A, and
 * anything else, including null, "a" or "C", selects FLU_B.
 */
package org.veltelix.glk.elvira.report.locator;

public class FluLocatorGroupFactory {
	private static final LocatorGroup FLU_A = new FluALocatorGroup();
	private static final LocatorGroup FLU_B = new FluBLocatorGroup();
	
	public static LocatorGroup getLocatorGroup(String name){
		if("A".equals(name)){
			return FLU_A;
		}
		return FLU_B;
	}
}
