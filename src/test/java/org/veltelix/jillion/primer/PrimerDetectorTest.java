package org.veltelix.jillion.primer;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaDataStore;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordBuilder;
import org.veltelix.jillion.primer.PrimerDetector.PrimerHit;

public class PrimerDetectorTest {

    @Test
    public void reverseComplementOfBarcodeIsAReverseHitWithinTheMismatchLimit() {
        Map<String, NucleotideSequenceFastaRecord> map = new LinkedHashMap<String, NucleotideSequenceFastaRecord>();
        map.put("bc1", new NucleotideSequenceFastaRecordBuilder("bc1", "AACCGGTTAC").build());
        NucleotideSequenceFastaDataStore barcodes = DataStoreUtil.adapt(NucleotideSequenceFastaDataStore.class, map);
        // reverse complement of bc1 is GTAACCGGTT; one mismatch (C for G) at offset 12
        String read = "TTTTTTTTTTGTAACCGCTTTTTTT";
        List<PrimerHit> hits = PrimerDetector.create(10, 1).detect(new NucleotideSequenceBuilder(read).build(), barcodes);
        assertEquals(1, hits.size());
        assertEquals("bc1", hits.get(0).getId());
        assertEquals(Direction.REVERSE, hits.get(0).getDirectedRange().getDirection());
        assertEquals(Range.of(10, 19), hits.get(0).getDirectedRange().asRange());
        assertEquals(0, PrimerDetector.create(10, 0).detect(new NucleotideSequenceBuilder(read).build(), barcodes).size());
    }
}
