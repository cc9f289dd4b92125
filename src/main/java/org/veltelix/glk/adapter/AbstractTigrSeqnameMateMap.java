/*
 * Finds the mate of a sequence read. getMateOf loads the read by its EUID and queries all reads on
 * the opposite strand with the same extent. pickMate then chooses the candidate whose sequence
 * name best resembles the read's name. Subclasses decide through possibleMate which candidates are
 * eligible at all, and they may override the candidate query or the choice.
 */
package org.veltelix.glk.adapter;

import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.veltelix.glk.EUID;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.helpers.HelperUtil;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.mate.MateMap;

public abstract class AbstractTigrSeqnameMateMap implements MateMap{

    private final HibernateGLKHelper helper;
    
    
    public AbstractTigrSeqnameMateMap(HibernateGLKHelper helper) {

        this.helper = helper;
    }

    @Override
    public String getMateOf(String euid) {
        SequenceRead seqread = helper.getSequenceRead(new EUID(euid));
        Set<SequenceRead> possibleMates = getSequencesInOppositeDirectionAs(seqread);
        
        SequenceRead seqRead = pickMate(seqread, possibleMates);
        if(seqRead ==null){
            return null;
        }
        return seqRead.getId().toString();
    }
    
    /**
     * Scores each candidate by three measures: characters matching from the front, characters
     * matching from the back of what remains, and the difference in name length. A candidate
     * replaces the current best only if it is eligible, its length difference is strictly smaller,
     * and neither match count is lower. So a later candidate with an equal length difference never
     * wins, and which tie is kept depends on the set's iteration order. For read ABC123F and mate
     * ABC123R the scores are 6, 0 and 0.
     */
    protected SequenceRead pickMate(SequenceRead seqread, Set<SequenceRead> possibleMates){
        if(possibleMates.isEmpty()){
            return null;
        }
        String readName= seqread.getSequence().getName();
        SequenceRead bestMate=null; 
        int bestForwardMatchLength=0;
        int bestReverseMatchLength=0;
        // Starting at 25 means a candidate whose name length differs by 25 or more is never
        // picked.
        int bestLengthDifference = 25;
        
        for(SequenceRead possibleMate : possibleMates){
            
            
            String mateName = possibleMate.getSequence().getName();
            final int forwardMatchLength = numberOfConsecutiveMatches(readName, mateName);
            
            
            // Compares the tails left after cutting forwardMatchLength characters from both names,
            // reversed so that they line up from their last character. The cut stays in range
            // because the front count never exceeds the shorter name's length.
            final int reverseMatchLength = numberOfConsecutiveMatches(
                reverseString(
                  readName.substring(forwardMatchLength)),
                reverseString(mateName.substring(forwardMatchLength)));
            
            
            int lengthDifference = Math.abs(readName.length()-mateName.length());
            
            if(possibleMate(possibleMate) &&
                             (lengthDifference < bestLengthDifference 
                                &&
                              reverseMatchLength>= bestReverseMatchLength
                                &&
                              forwardMatchLength >= bestForwardMatchLength
                              
                              )
                              ){
                
                bestLengthDifference = lengthDifference;
                bestForwardMatchLength = forwardMatchLength;
                bestReverseMatchLength = reverseMatchLength;
                bestMate = possibleMate;
            }
        }
        return bestMate;
    }
    
    
    /**
     * Does this seqread meet the criteria that makes it a possible mate?
     * @param read the candidate read
     * @return {@code true} if it is a possible mate, {@code false} otherwise.
     */
    protected abstract boolean possibleMate(SequenceRead read);
    
    private String reverseString(String s){
        StringBuilder result = new StringBuilder();
        for(int i= s.length()-1; i>=0 ; i--){
            result.append(s.charAt(i));
        }
        return result.toString();
    }
    
    /**
     * Counts the positions, up to the shorter string's length, where both strings hold the same
     * character. A mismatch does not stop the count, so "ABXD" and "ABYD" give 3.
     */
    private int numberOfConsecutiveMatches(String s1,String s2){
        int count=0;
        String s3,s4;
        if(s1.length() <s2.length()){
            s3=s1;
            s4=s2;
        }else{
            s3=s2;
            s4=s1;
        }
        
        for(int i=0; i<s3.length(); i++){
            if(s3.charAt(i) == s4.charAt(i)){
                count++;
            }
        }
        return count;
    }
    


    /**
     * Finds the reads with the same extent as the given read but on the opposite strand.
     * @param seqread the reference read
     * @return the reads in the opposite direction
     */
    protected Set<SequenceRead> getSequencesInOppositeDirectionAs(
            SequenceRead seqread) {
        // Matches on the extent property and the opposite strand. The reference read itself cannot
        // be returned, because its strand differs.
        SequenceDirection oppositeDir = seqread.getDirection().oppositeOrientation();
        
        return HelperUtil.convertListIntoGenericSet(helper.getSession().createCriteria(SequenceRead.class)
        .add(Restrictions.eq("strand", oppositeDir.convertToStrand()))
        .add(Restrictions.eq("extent", seqread.getExtent()))
        .list());
    }

}
