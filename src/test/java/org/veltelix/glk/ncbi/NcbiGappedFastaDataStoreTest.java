/*
 * Writes a three-header FASTA file and checks that NcbiGappedFastaDataStore turns a gap line into
 * Ns, splits ids from comments and keeps records in file order.
 */
package org.veltelix.glk.ncbi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaDataStore;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;

public class NcbiGappedFastaDataStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gapLinesBecomeNsAndRecordsKeepFileOrder() throws Exception {
        File fasta = tmp.newFile("scaffolds.fasta");
        // The >?3 line is not a record: it adds three N to scaf2, whose sequence then goes on with
        // RR-A.
        Files.write(fasta.toPath(), ">scaf2 segment HA\nACGT\n>?3\nRR-A\n>scaf1\nac\ngt\n".getBytes("UTF-8"));

        NucleotideSequenceFastaDataStore store = NcbiGappedFastaDataStore.create(fasta);
        assertEquals(2, store.getNumberOfRecords());
        NucleotideSequenceFastaRecord scaf2 = store.get("scaf2");
        assertEquals("segment HA", scaf2.getComment());
        assertEquals("ACGTNNNRR-A", scaf2.getSequence().toString());
        // Eleven characters less the one gap dash give 10.
        assertEquals(10, scaf2.getSequence().getUngappedLength());

        StreamingIterator<String> ids = store.idIterator();
        assertEquals("scaf2", ids.next());
        assertEquals("scaf1", ids.next());
        // The lower-case lines ac and gt join into upper-case ACGT.
        assertEquals("ACGT", store.get("scaf1").getSequence().toString());
        ids.close();
        store.close();
    }
}
