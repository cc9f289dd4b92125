/*
 * Ties a success tally to a well: every Success method forwards to the held Success, while
 * equality, hashing and ordering come from the well alone. Two instances with the same well are
 * equal even when their counts differ, so a hash set keeps only one per well.
 */
package org.veltelix.glk.elvira.report;

import org.veltelix.glk.Well;
import org.veltelix.jillion.core.util.ObjectsUtil;

public class WellSuccess implements Success,Comparable<WellSuccess> {

    private Well well;
    private Success success;

    public WellSuccess(Well well){
        // Gives each well its own new DefaultSuccess instead of sharing one tally.
        this(well,new DefaultSuccess());

    }
    public WellSuccess(Well well, Success success) {
         this.well = well;
         this.success = success;
     }

    public Well getWell(){
        return well;
    }

    public Success getSuccess(){
        return success;
    }

    
    @Override
    public void addFailure() {
        success.addFailure();

    }

    @Override
    public void addSuccess() {
        success.addSuccess();
    }

    @Override
    public int getAttemptCount() {
        return success.getAttemptCount();
    }


    @Override
    public int getFailureCount() {
        return success.getFailureCount();
    }

    @Override
    public int getSuccessCount() {
        return success.getSuccessCount();
    }

    @Override
    public float getSuccessRate() {
        return success.getSuccessRate();
    }

    @Override
    public Double getAvgQuality() {
        return success.getAvgQuality();
    }

    @Override
    public void addAvgQuality(Double avgQuality) {
        success.addAvgQuality(avgQuality);

    }

    @Override
    public String getDescription() {
        // For example, "Well " followed by the well's text, a space and the inner description.
        return "Well "+getWell()+ " "+success.getDescription();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the well is hashed, matching equals; a null well hashes to 31.
        result = prime * result + ((getWell() == null) ? 0 : getWell().hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if(this==obj){
            return true;
        }
        if(!(obj instanceof WellSuccess)){
            return false;
        }
        WellSuccess other = (WellSuccess) obj;
        return ObjectsUtil.nullSafeEquals(getWell(), other.getWell());

    }
    @Override
    public void add(Success that) {
        // Merges the other tally into the held Success; the well is untouched.
        success.add(that);
    }
    @Override
    public String toString(){
        return getDescription();
    }
    @Override
    public int compareTo(WellSuccess o) {
       // Orders by the wells' natural order, in line with equals, which also looks only at wells.
       return well.compareTo(o.getWell());
    }

}
