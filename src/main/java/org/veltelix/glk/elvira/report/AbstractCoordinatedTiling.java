/*
 * Packs coordinated elements into rows in which elements keep at least a minimum gap, and lets
 * callers index, iterate or search those rows. The main constructor places each element in the
 * first existing row that accepts it, or else opens a new row, so the input order decides the
 * layout.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.veltelix.glk.Coordinated;

public abstract class AbstractCoordinatedTiling <T extends Coordinated> implements Iterable<CoordinatedTilingRow<T>>{
    private List<CoordinatedTilingRow<T>> rows;
    // tile rows
    public AbstractCoordinatedTiling(int minDistance, Collection<T> elements){
        rows = new ArrayList<CoordinatedTilingRow<T>>();
        for(T element: elements){
        	boolean found = false;
        	// Rows are tried in creation order, and the break stops at the first row that accepts
        	// the element.
        	for(CoordinatedTilingRow row : rows){
        		if(row.canAddElement(element)){
        			row.addElement(element);
        			found=true;
        			break;
        		}        		
        	}
        	if(!found){
        		CoordinatedTilingRow newRow = new CoordinatedTilingRow(minDistance);
        		// A fresh row refuses only elements with a null start or end, and those elements
        		// end up in no row at all.
        		if(newRow.canAddElement(element))                      
        		{
        			newRow.addElement(element);
        			rows.add(newRow);
        		}        			
        	}
        }                
    }
    /**
     * Stores the given list itself, so later changes to that list show in this tiling.
     */
    public AbstractCoordinatedTiling(List<CoordinatedTilingRow<T>> rowsList){
    	this.rows = rowsList;    	
    }
    public AbstractCoordinatedTiling(){
    	this.rows = Collections.emptyList();
    }
    public int rowCount(){
        return rows.size();
    }
    
    public CoordinatedTilingRow<T> getRow(int i){
        return rows.get(i);
    }
    @Override
    public Iterator<CoordinatedTilingRow<T>> iterator() {    
        return rows.iterator();
    }
    
    /**
     * Returns the lowest index whose row holds the element by equals.
     */
    public int getRowThatContains( T element) throws NoSuchElementException{
        for(int i=0; i<rowCount(); i++){
            CoordinatedTilingRow<T> row = getRow(i);
            if(row.contains(element)){
                return i;
            }
        }
        throw new NoSuchElementException(element+" does not exist in Tiling");
    }
}
