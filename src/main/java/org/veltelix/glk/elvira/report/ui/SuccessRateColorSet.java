/*
 * Maps a success rate to a color using a set of rate ranges plus a default color. Ranges are kept
 * sorted by descending start, so getColorFor returns the color of the intersecting range with the
 * highest start, or the default when none intersects.
 */
package org.veltelix.glk.elvira.report.ui;

import java.awt.Color;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class SuccessRateColorSet {
	/**
	 * Ranges with equal starts count as duplicates, so the TreeSet ignores a second range with a
	 * start already present.
	 */
	private TreeSet<SuccessRateColorRange> successRateColorSet =new TreeSet<SuccessRateColorRange>(new Comparator<SuccessRateColorRange>(){
				@Override
				public int compare(SuccessRateColorRange o1,
						SuccessRateColorRange o2) {
					//sort by descending start value
					return -Float.valueOf(o1.getStart()).compareTo(Float.valueOf(o2.getStart()));
				}
			});;
	private Color defaultColor;
	public static SuccessRateColorSet buildSuccessRateColorSet(Color defaultColor,List<SuccessRateColorRange> successRateColorRanges){
		SuccessRateColorSet ret = new SuccessRateColorSet(defaultColor);
		ret.successRateColorSet.addAll(successRateColorRanges);
		return ret;
	}
	private SuccessRateColorSet(Color defaultColor){
		this.defaultColor = defaultColor;
	}
	public Color getColorFor(float rate){
		for(SuccessRateColorRange rateRange : successRateColorSet){
			if(rateRange.intersects(rate)){
				return rateRange.getColor();
			}
		}
		return defaultColor;
	}
	/**
	 * Make a shallow copy
	 * but still preserve the sorting.
	 * @return New SuccessRateColorSet containing same values.
	 */
	public SuccessRateColorSet copy(){
		SuccessRateColorSet copy = new SuccessRateColorSet(defaultColor);
		
		// The copy shares the range objects, so changing a range in one set changes it in the
		// other.
		copy.successRateColorSet.addAll(successRateColorSet);
		return copy;
	}
	public int size() {
	
		// Counts the default color as an entry, so the size is one more than the number of ranges.
		// get only reaches ranges, indexes 0 to size()-2.
		return 1+successRateColorSet.size();
	}
	/**
	 * @return the defaultColor
	 */
	public Color getDefaultColor() {
		return defaultColor;
	}
	/**
	 * @param defaultColor the defaultColor to set
	 */
	public void setDefaultColor(Color defaultColor) {
		this.defaultColor = defaultColor;
	}
	public SuccessRateColorRange get(int index) {
		// Steps through the iterator, so index 0 is the range with the highest start and access
		// time grows with the index. An index at or past the range count throws
		// NoSuchElementException.
		Iterator<SuccessRateColorRange> iter =successRateColorSet.iterator(); 
		for(int i=0;i<index; i++){
			iter.next();
		}
		return iter.next();
	}
	public void remove(SuccessRateColorRange successRateColorRange) {
		// TreeSet removal matches by the comparator, so this removes whichever stored range has
		// the same start value.
		successRateColorSet.remove(successRateColorRange);
	}
	public void add(SuccessRateColorRange successRateColorRange) {
		successRateColorSet.add(successRateColorRange);
	}
}
