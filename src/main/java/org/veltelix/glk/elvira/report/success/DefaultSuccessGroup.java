/*
 * Records read names by direction and outcome, then classifies them in compute by pairing reads of
 * the same clone. add fills the four lists until compute runs once. compute tallies pairs into
 * both directions, forward only, reverse only and neither, then freezes the tallies. The four
 * Success getters return null until compute has run, and add throws after it.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.UnModifiableSuccess;

public class DefaultSuccessGroup implements SuccessGroup{
   

    private List<String> forwardSuccesses= new ArrayList<String>();
    private List<String> reverseSuccesses = new ArrayList<String>();
    /**
     * Maps FORWARD and REVERSE to the success lists; a direction with no entry makes getList
     * return null, so add would fail on it.
     */
    private Map<SequenceDirection, List<String>> successMap;

    private List<String> forwardFailures= new ArrayList<String>();
    private List<String> reverseFailures= new ArrayList<String>();
    private Map<SequenceDirection, List<String>> failureMap;
    
    
    private Success successInBothDirections;
    private Success successInForwardButNotReverse;
    private Success successInReverseButNotForward;
    private Success successInNeitherDirection;
    private boolean computed = false;
    
    public DefaultSuccessGroup(){
        successMap = new HashMap<SequenceDirection, List<String>>();
        successMap.put(SequenceDirection.FORWARD, forwardSuccesses);
        successMap.put(SequenceDirection.REVERSE, reverseSuccesses);
        failureMap = new HashMap<SequenceDirection, List<String>>();
        failureMap.put(SequenceDirection.FORWARD, forwardFailures);
        failureMap.put(SequenceDirection.REVERSE, reverseFailures);
        computed = false;
    }


    /**
     * Rises by one for each add and falls in compute for each reverse failure that has no forward
     * mate.
     */
    private int count=0;
    protected List<String> getForwardSuccesses() {
        return forwardSuccesses;
    }
    protected List<String> getReverseSuccesses() {
        return reverseSuccesses;
    }

    protected List<String> getForwardFailures() {
        return forwardFailures;
    }
    protected List<String> getReverseFailures() {
        return reverseFailures;
    }
    public List<String> getList(SequenceDirection dir,boolean success){
        if(success){
            return successMap.get(dir);
        }
        return failureMap.get(dir);
    }
    public void incrementCount(){
        count++;
    }
    public int getCount(){
        return count;
    }
    private void decrementCount(){
        count--;
    }
    /**
     * Names go in unchanged and duplicates are kept, so a name added twice is tallied twice in
     * compute.
     */
    public void add(String name, SequenceDirection dir, boolean success){
        if(isComputed()){
            throw new IllegalArgumentException("can not add any more sequences after probabilities computed");
        }
        getList(dir, success).add(name);
        incrementCount();
    }

    /**
     * A second call does nothing, so the tallies are built only once from the lists as they stood
     * at the first call.
     */
    public void compute() {
        if(isComputed()){
            return;
        }
        
        successInBothDirections =new DefaultSuccess();

        successInForwardButNotReverse =new DefaultSuccess();
        successInReverseButNotForward = new DefaultSuccess();
        successInNeitherDirection= new DefaultSuccess();
         // A forward success is tallied once, whatever the number of mates; with no reverse mate
         // at all it lands in no tally.
         for(String forwardSuccess :  getForwardSuccesses()){
            if (containsMateOf(getReverseSuccesses(), forwardSuccess)){
                successInBothDirections.addSuccess();
            }else if (containsMateOf(getReverseFailures(), forwardSuccess)){
                successInForwardButNotReverse.addSuccess();
            }
        }

        // A reverse success whose clone has both a forward failure and a forward success is left
        // out, because the forward success loop has already counted that pair.
        for (String reverseSuccess :getReverseSuccesses())
        {
            if (containsMateOf(getForwardFailures(), reverseSuccess) &&
                !containsMateOf(getForwardSuccesses(), reverseSuccess)) {
                successInReverseButNotForward.addSuccess();
            }
        }

        // Each forward failure with a reverse failure mate adds one to the neither tally.
        for (String forwardFailures :getForwardFailures() ){
            if (containsMateOf(getReverseFailures(), forwardFailures)) {
                successInNeitherDirection.addSuccess();
            }
        }

        // A reverse failure with no forward read at all cannot be classified, so it is taken back
        // out of the count.
        for (String reverseFailures :getReverseFailures())
        {
            if (!containsMateOf(getForwardSuccesses(), reverseFailures) &&
                !containsMateOf(getForwardFailures(), reverseFailures)) {
                decrementCount();
            }
        }
        
        // Once this flag is set, add refuses new names, and the wrappers below keep the tallies
        // from being changed through the getters.
        computed =true;
        successInBothDirections = new UnModifiableSuccess(successInBothDirections);
        successInForwardButNotReverse = new UnModifiableSuccess(successInForwardButNotReverse);
        successInReverseButNotForward = new UnModifiableSuccess(successInReverseButNotForward);
        successInNeitherDirection = new UnModifiableSuccess(successInNeitherDirection);
    }
    @Override
    public Success getSuccessInBothDirections() {
        return successInBothDirections;
    }
    @Override
    public Success getSuccessInForwardButNotReverse() {
        return successInForwardButNotReverse;
    }
    @Override
    public Success getSuccessInReverseButNotForward() {
        return successInReverseButNotForward;
    }
    @Override
    public Success getSuccessInNeitherDirection() {
        return successInNeitherDirection;
    }
    protected boolean isComputed() {
        return computed;
    }
    /**
     * Two names count as mates when they share the first CLONE_NAME_PREFIX_LENGTH characters. When
     * the given name ends in neither 'F' nor 'R', the candidate must also end in the same
     * character. For example, a name ending in 'F' matches any same-prefix entry, while a name
     * ending in 'b' matches only same-prefix entries that also end in 'b'. A name shorter than the
     * prefix length makes substring throw StringIndexOutOfBoundsException.
     */
    protected boolean containsMateOf(List<String> reverseSuccesses, String sequenceName){
        String prefix = sequenceName.substring(0, ElviraUtil.CLONE_NAME_PREFIX_LENGTH);
        char suffix=sequenceName.charAt(sequenceName.length()-1);
        boolean useSuffix= suffix != 'F' && suffix !='R';
        for(String reverseName : reverseSuccesses){
            if(reverseName.startsWith(prefix)){
                if (useSuffix)
                {
                    if (reverseName.endsWith(""+suffix))
                    {
                        return true;
                    }
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public String toString() {
        String separator=" , ";
        StringBuilder result = new StringBuilder();
        result.append("DefaultSuccess Group : ");
        result.append(successInBothDirections).append(" , ");
        result.append(successInForwardButNotReverse).append(" , ");
        result.append(successInReverseButNotForward).append(" , ");
        result.append(successInNeitherDirection);
        return result.toString();    
    }

}
