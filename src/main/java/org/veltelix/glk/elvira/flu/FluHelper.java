/*
 * Queries over the flu hierarchy: collections hold lots, lots hold samples, and samples break down
 * into segments and amplicons, each of which can be asked for its sequences.
 */
package org.veltelix.glk.elvira.flu;

import java.util.Set;

import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.CollectionExtent;
import org.veltelix.glk.elvira.LotExtent;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.SegmentExtent;

public interface FluHelper {

    Set<CollectionExtent> getAllCollections();

    /**
     * Returns every collection except those whose names are given.
     */
    Set<CollectionExtent> getAllCollectionsExcept(String... collectionName);

    Set<GlkSequence> getAllSequencesFrom(AmpliconExtent amplicon);
    Set<SequenceRead> getAllSequenceReadsFrom( AmpliconExtent amplicon);
    Set<GlkSequence> getAllSequencesFrom(SegmentExtent segment);

    /**
     * Picks the segment of the sample that corresponds to the named assembly.
     */
    SegmentExtent getSegmentFrom(SampleExtent sampleExtent, String assemblyName);

    Set<GlkSequence> getAllSequencesFrom(SampleExtent sample);

    Set<AmpliconExtent> getAllAmpliconsFrom(SampleExtent sample);

    Set<AmpliconExtent> getAmpliconsFrom(SegmentExtent segment);

    Set<SegmentExtent> getAllSegmentsFrom(SampleExtent sample);

    Set<LotExtent> getLotsFrom(CollectionExtent collection);

    Set<SampleExtent> getSamplesFrom(LotExtent lot);
}
