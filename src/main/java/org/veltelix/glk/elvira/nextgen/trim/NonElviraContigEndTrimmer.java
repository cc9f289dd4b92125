/*
 * Trims the ends of contigs using the inherited coverage rules and groups read names by clone
 * through a shared utility. It can optionally treat any coverage region that holds a surrogate
 * read as meeting the trimming requirements.
 */
package org.veltelix.glk.elvira.nextgen.trim;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.veltelix.TigrUtil;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.util.coverage.CoverageRegion;

public class NonElviraContigEndTrimmer<P extends AssembledRead, C extends Contig<P>> 
                extends AbstractTigrContigEndTrimmer<P, C> {
    /**
     * When true, a region containing a read whose id starts with "surr_" passes without the
     * inherited coverage checks.
     */
    private final boolean respectSurrogateReads;
    public NonElviraContigEndTrimmer(int minimumEndCloneCoverage,
            int minimumBiDirectionalCoverage,
            int maxCoverageToConsider,
            boolean respectSurrogateReads) {
        super(minimumEndCloneCoverage, minimumBiDirectionalCoverage, maxCoverageToConsider);
        this.respectSurrogateReads=respectSurrogateReads;
    }

    @Override
    protected Map<String, Set<String>> binByClone(Collection<String> seqnames) {
        return TigrUtil.binByClone(seqnames);
    }



    @Override
    protected boolean meetsTrimmingRequirements(CoverageRegion<P> region) {
        // A single matching read is enough; otherwise the parent's checks decide.
        if(respectSurrogateReads){
        for(P read : region){
            if(read.getId().startsWith("surr_")){
                return true;
            }
        }
        }
        return super.meetsTrimmingRequirements(region);
    }
    
    
}
