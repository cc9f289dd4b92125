/*
 * Sorts success events into plate bins taken from the name of the read's sequence, with a single
 * shared bin for names that do not match.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPlateSuccessBinner extends AbstractSuccessListenerBinner {

    /**
     * Matches names whose eighth character is 'T' followed by two digits, so a name starting
     * ABCDEFGT07 yields the bin T07.
     */
    Pattern platePattern = Pattern.compile("^.{7}T(\\d{2}).*");
    
    public AbstractPlateSuccessBinner(String prefix) {
        super(prefix);
    }

    @Override
    protected String getBinFor(SuccessEvent successEvent) {
        String seqName = successEvent.getSource().getSequence().getName();
        Matcher matcher = platePattern.matcher(seqName);
        if(matcher.find()){
            return "T" +matcher.group(1);
        }
        // Names shorter than ten characters, or without 'T' and two digits at that position, all
        // land in the one UNKNOWN bin.
        return "UNKNOWN";
    }

}
