/*
 * Presents GLK basecalls as Sanger traces by wrapping each one in a BasecallsTraceAdapter. Lookup
 * and any version choice are left to the abstract trace data store, which calls convertBasecalls.
 */
package org.veltelix.glk.adapter;

import org.veltelix.glk.Basecalls;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.trace.TraceDataStore;
import org.veltelix.jillion.trace.sanger.SangerTrace;

public class GLKTraceDataStore extends AbstractGLKTraceDataStore<SangerTrace> 
                                implements TraceDataStore<SangerTrace>{

    public GLKTraceDataStore(HibernateGLKHelper helper) {
        super(helper);
    }
    public GLKTraceDataStore(HibernateGLKHelper helper,Integer version) {
        super(helper,version);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected SangerTrace convertBasecalls(Basecalls basecalls) {       
        return new BasecallsTraceAdapter(basecalls);
    }

}
