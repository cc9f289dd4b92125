/*
 * One row of a tiling: a list of coordinated elements, each starting more than a minimum distance
 * after the previously added one ends. The row's span runs from the first element's start to the
 * last added element's end.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.veltelix.glk.Coordinated;

public class CoordinatedTilingRow<T extends Coordinated> implements Coordinated, Iterable<T>{

	private Long start;
	private Long end;
	private List<T> elements;
	private int minDistance;
	public CoordinatedTilingRow(int minDistance){
		this.minDistance = minDistance;
		start = 0l;
		end = 0l;
		elements = new ArrayList<T>();
	}
	public boolean canAddElement(Coordinated element){
		Long startCoordinate = element.getStartCoordinate();                
		if(startCoordinate==null|| element.getEndCoordinate()==null){
			return false;
		} 

		// An empty row takes any element that has both coordinates.
		if(elements.size()==0){
                        return true;
		}
		
		try{
		// Strict test against the last end plus the gap: with end 100 and minDistance 10, start
		// 111 fits but 110 does not.
		return (startCoordinate > minDistance+end);
		}
		catch(NullPointerException e){
			System.out.println("in can add");
			throw e;
		}
	}

	@Override
	public Long getEndCoordinate() {		
		return end;
	}

	@Override
	public Long getStartCoordinate() {		
		return start;
	}
	public void addElement(T element){
		if(canAddElement(element)){
			elements.add(element);
			if(elements.size()==1){
				start = element.getStartCoordinate();
			}
			// The end follows the latest element, not the largest end seen.
			end = element.getEndCoordinate();
			if(end==null){
				System.out.println("here");
			}
		}
	}
	public int size(){
		return elements.size();
	}
	public boolean contains(T element){
		return elements.contains(element);
	}
	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}
	

}
