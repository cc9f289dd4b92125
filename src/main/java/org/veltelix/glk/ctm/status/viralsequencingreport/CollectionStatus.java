/*
 * Lists the four progress states of a collection, each paired with its display text, and offers
 * parsing from lowercase text and merging of two states.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

public enum CollectionStatus{
    COMPLETED("Completed"), ON_GOING("Ongoing"), NOT_STARTED("Not Started"),ON_HOLD("On Hold");
    private final String excelName;

    CollectionStatus(String excelName){
        this.excelName = excelName;
    }

    /**
     * Printing a constant shows its display text. NOT_STARTED prints as "Not Started".
     */
    @Override
    public String toString() {
        return excelName;
    }


     /**
      * Once ON_GOING, the status stays ON_GOING; any other current status is replaced by the
      * argument. For example, ON_GOING.updateStatus(COMPLETED) gives ON_GOING, while
      * COMPLETED.updateStatus(ON_HOLD) gives ON_HOLD.
      */
     CollectionStatus updateStatus(CollectionStatus status){
        switch(this){
            case ON_GOING:
                return this;
            default:
                return status;
        }

    }

    /**
     * Matching is exact and case-sensitive, so "Completed" or any unknown text falls back to
     * NOT_STARTED. A null argument throws NullPointerException.
     */
    static CollectionStatus parseStatus(String status){
                if(status.equals("completed")){
                    return COMPLETED;
                }
                if(status.equals("ongoing")){
                    return ON_GOING;
                }
                if(status.equals("on hold")){
                    return ON_HOLD;
                }
                return NOT_STARTED;

    }
}
