/*
 * Serves nucleotide sequences from stored sequence records. get looks up a sequence by id and
 * builds from its current basecalls. convertBasecalls builds the same kind of sequence from a
 * given Basecalls record for the base class, which also receives the helper and optional version.
 */
package org.veltelix.glk.adapter;

import org.veltelix.glk.Basecalls;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceDataStore;

public class GLKNucleotideDataStore extends AbstractGLKTraceDataStore<NucleotideSequence> implements NucleotideSequenceDataStore{

    public GLKNucleotideDataStore(HibernateGLKHelper helper) {
        super(helper);
    }
    public GLKNucleotideDataStore(HibernateGLKHelper helper, Integer version) {
        super(helper,version);
    }
    
    @Override
    public NucleotideSequence get(String id) throws DataStoreException {
        GlkSequence sequence =getHelper().getSequence(id);
        if(sequence!=null){
            return new NucleotideSequenceBuilder(sequence.getCurrentBasecalls().getBases()).build();
        }
        return null;
    }
    @Override
    protected NucleotideSequence convertBasecalls(Basecalls basecalls) {
        return new NucleotideSequenceBuilder(basecalls.getBases()).build();
    }
}
