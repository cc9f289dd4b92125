// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.datastore.DataStoreFilter;
import org.veltelix.jillion.core.datastore.DataStoreFilters;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.fasta.FastaFileParser;
import org.veltelix.jillion.fasta.FastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaVisitor;
import org.veltelix.jillion.fasta.FastaVisitorCallback;

/**
 * Reads a nucleotide FASTA file into a data store (records kept in memory, in file order;
 * the hint does not change that).
 */
public final class NucleotideSequenceFastaFileDataStoreBuilder {
    private final File fasta;
    private DataStoreFilter filter = DataStoreFilters.alwaysAccept();

    public NucleotideSequenceFastaFileDataStoreBuilder(File fasta) {
        this.fasta = fasta;
    }

    public NucleotideSequenceFastaFileDataStoreBuilder hint(DataStoreProviderHint hint) {
        return this;
    }

    /** Only records whose ids the filter accepts are kept. */
    public NucleotideSequenceFastaFileDataStoreBuilder filter(DataStoreFilter filter) {
        this.filter = filter;
        return this;
    }

    public NucleotideSequenceFastaDataStore build() throws IOException {
        final Map<String, NucleotideSequenceFastaRecord> records = new LinkedHashMap<String, NucleotideSequenceFastaRecord>();
        final DataStoreFilter idFilter = filter;
        FastaFileParser.create(new FileInputStream(fasta)).accept(new FastaVisitor() {
            @Override
            public FastaRecordVisitor visitDefline(FastaVisitorCallback callback, String id, String optionalComment) {
                if (!idFilter.accept(id)) {
                    return null;
                }
                return new AbstractNucleotideFastaRecordVisitor(id, optionalComment) {
                    @Override
                    protected void visitRecord(NucleotideSequenceFastaRecord fastaRecord) {
                        records.put(fastaRecord.getId(), fastaRecord);
                    }
                };
            }

            @Override
            public void visitEnd() {
                // nothing to do
            }
        });
        return DataStoreUtil.adapt(NucleotideSequenceFastaDataStore.class, records);
    }
}
