/*
 * Enumerates virus categories, each with the label used in Excel output and a flag for whether it
 * counts as flu. It also maps a project database name to a category.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Collection;

public enum VirusType {
	HUMAN_SEASONAL("Seasonal",true),
	HUMAN_2009_PANDEMIC("H1N1pdm",true),
	FLU_B("Flu B",true),
	AVIAN("Avian",true),
	VARIOUS("Various",false),
	PORCINE("porcine",true),
	UNKNOWN("?",false);
	
	private final String excelName;
	private final boolean isFlu;
	
	VirusType(String excelName,boolean isFlu){
		this.excelName= excelName;
		this.isFlu = isFlu;
	}
	
	/**
	 * Returns the Excel label, so code needing the constant's identifier must use name().
	 */
	public String toString(){
		return excelName;
	}
	
	public boolean isFlu(){
		return isFlu;
	}
	
	/**
	 * True if any element is flu; an empty collection gives false.
	 */
	public static boolean containsFlu(Collection<VirusType> virusTypes){
		boolean containsFlu=false;
		for(VirusType type : virusTypes){
			containsFlu = containsFlu || type.isFlu();
		}
		return containsFlu;
	}
	
	/**
	 * Exact, case-sensitive match on five names; any other name gives VARIOUS, never UNKNOWN, and
	 * a null name throws NullPointerException.
	 */
	public static VirusType getTypeForProjectDb(String projectDBName){
		if(projectDBName.equals("swiv")){
			return HUMAN_2009_PANDEMIC;
		}
		else if(projectDBName.equals("giv")){
			return HUMAN_SEASONAL;
		}
		else if(projectDBName.equals("giv3")){
			return AVIAN;
		}
		else if(projectDBName.equals("giv2")){
			return FLU_B;
		}
		else if(projectDBName.equals("piv")){
			return PORCINE;
		}
		return VARIOUS;
	}
}
