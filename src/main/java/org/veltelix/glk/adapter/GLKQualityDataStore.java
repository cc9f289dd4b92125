/*
 * Serves quality sequences for reads stored in the GLK database. A read is either looked up by
 * sequence id through the helper or converted from basecalls that the abstract trace data store
 * passes in. Both paths build the result from the basecalls' quality values with
 * QualitySequenceBuilder.
 */
package org.veltelix.glk.adapter;

import org.veltelix.glk.Basecalls;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Qualities;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.qual.QualitySequenceDataStore;

public class GLKQualityDataStore extends AbstractGLKTraceDataStore<QualitySequence> 
                                 implements QualitySequenceDataStore{

    public GLKQualityDataStore(HibernateGLKHelper helper) {
        super(helper);
    }
    
    public GLKQualityDataStore(HibernateGLKHelper helper, Integer version) {
        super(helper,version);
    }
    
    /**
     * Takes the sequence's current basecalls directly instead of going through convertBasecalls.
     * Returns null when the helper finds no sequence for the id.
     */
    @Override
    public QualitySequence get(String id) throws DataStoreException {
        GlkSequence sequence = getHelper().getSequence(id);
        if(sequence !=null){
            Qualities quals = sequence.getCurrentBasecalls().getQualities();
            return new QualitySequenceBuilder(quals.getQualities())
                                    .build();
        }
        return null;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected QualitySequence convertBasecalls(Basecalls basecalls) {
        return new QualitySequenceBuilder(basecalls.getQualities().getQualities())
                                        .build();
        
    }

}
