/*
 * Counts a sequence as successful when it appears in any current assembly of the sample it was
 * read from.
 */
package org.veltelix.glk.elvira.flu.report;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;

public class SequenceSuccessIfInCurrentAssembly implements SequenceSuccessDecider{
    private final GLKHelper helper;
    private final ExtentType sampleType;

    public SequenceSuccessIfInCurrentAssembly(GLKHelper helper) {
        this.helper = helper;
        // Looked up once here, so every check reuses the same sample type.
        sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
    }

    /**
     * Walks from the sequence to its read, then the read's extent, then that extent's nearest
     * ancestor of sample type. That ancestor's reference must parse as an integer id, or
     * Integer.parseInt throws NumberFormatException. Returns true at the first assembly that
     * contains the sequence name, and false if none does or there are no assemblies.
     */
    public boolean isSuccessful(GlkSequence sequence) {
        SequenceRead sequenceRead = sequence.getSequenceRead();
        Extent amplicon = sequenceRead.getExtent();
        Extent sample = amplicon.getFirstParentWhoseTypeIs(sampleType);
        int bac_id = Integer.parseInt(sample.getReference());
        String seqName = sequence.getName();
        for(Assembly assembly : helper.getCurrentAssembliesFor(bac_id)){
            if(helper.assemblyContainsSequence(assembly.getId(),seqName)){
                return true;
            }
        }
        return false;
    }
}
