/*
 * Sums several success groups into one by adding up their four Success values. The constructor
 * fills fresh DefaultSuccess objects from every group in the list and then wraps them as
 * UnModifiableSuccess. After that the totals are read-only and cannot change.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.List;

import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.UnModifiableSuccess;

public class CompositeSuccessGroup extends AbstractSuccessGroup{

    private Success bothDirections;
    private Success forwardButNotReverse;
    private Success reverseButNotForward;
    private Success neitherDirection;
    public CompositeSuccessGroup(List<SuccessGroup> successGroups){
        if(successGroups ==null || successGroups.isEmpty()){
            throw new IllegalArgumentException("list of SuccessGroups can not be null or empty");
        }
        // The order matters: the fields must exist before populateSuccesses adds into them, and
        // they can only be wrapped as read-only after all the groups have been added.
        initializeSuccesses();
        populateSuccesses(successGroups);
        finalizeSuccesses();
    }

    private void populateSuccesses(List<SuccessGroup> successGroups) {
        for(SuccessGroup group : successGroups){
            // Each group's getters must return non-null Success values at this point; for a
            // DefaultSuccessGroup that means compute has already been called.
            bothDirections.add(group.getSuccessInBothDirections());
            forwardButNotReverse.add(group.getSuccessInForwardButNotReverse());
            reverseButNotForward.add(group.getSuccessInReverseButNotForward());
            neitherDirection.add(group.getSuccessInNeitherDirection());
        }
        
    }

    private void finalizeSuccesses() {
        // Replacing the mutable totals with wrappers stops callers of the getters from adding to
        // the summed counts.
        bothDirections = new UnModifiableSuccess(bothDirections);
        forwardButNotReverse = new UnModifiableSuccess(forwardButNotReverse);
        reverseButNotForward = new UnModifiableSuccess(reverseButNotForward);
        neitherDirection = new UnModifiableSuccess(neitherDirection);
    }

    private void initializeSuccesses() {
        bothDirections = new DefaultSuccess();
        forwardButNotReverse = new DefaultSuccess();
        reverseButNotForward = new DefaultSuccess();
        neitherDirection = new DefaultSuccess();
    }
    @Override
    public Success getSuccessInBothDirections() {
        return bothDirections;
    } 
    @Override
    public Success getSuccessInForwardButNotReverse() {
        return forwardButNotReverse;
    }
    @Override
    public Success getSuccessInNeitherDirection() {
        return neitherDirection;
    }
    @Override
    public Success getSuccessInReverseButNotForward() {
        return reverseButNotForward;
    }
    @Override
    public String toString() {
        String separator=" , ";
        StringBuilder result = new StringBuilder();
        result.append("Composite Group : ");
        result.append(bothDirections).append(" , ");
        result.append(forwardButNotReverse).append(" , ");
        result.append(reverseButNotForward).append(" , ");
        result.append(neitherDirection);
        return result.toString();    
    }
     

}
