// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.datastore.DataStoreFilter;
import org.veltelix.jillion.core.datastore.DataStoreFilters;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.datastore.DataStoreUtil;

/**
 * Reads the contigs of an ace file, in file order. All contigs that pass the filter are held in
 * memory, whatever the hint.
 */
public final class AceFileDataStoreBuilder {
    private final File aceFile;
    private DataStoreFilter filter = DataStoreFilters.alwaysAccept();

    public AceFileDataStoreBuilder(File aceFile) {
        this.aceFile = aceFile;
    }

    public AceFileDataStoreBuilder filter(DataStoreFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * The hint is ignored here, unlike the library's builder, where it chooses how the contigs are
     * held, for example indexed rather than all in memory.
     */
    public AceFileDataStoreBuilder hint(DataStoreProviderHint hint) {
        return this;
    }

    public AceFileContigDataStore build() throws IOException {
        final Map<String, AceContig> contigs = new LinkedHashMap<String, AceContig>();
        AceFileParser.parse(aceFile, new AbstractAceFileVisitorContigBuilder() {
            @Override
            public boolean shouldParseContig(String contigId, int numberOfBases, int numberOfReads, int numberOfBaseSegments,
                    boolean reverseComplimented) {
                return filter.accept(contigId);
            }

            @Override
            protected void visitContig(AceContigBuilder contigBuilder) {
                AceContig contig = contigBuilder.build();
                contigs.put(contig.getId(), contig);
            }
        });
        return DataStoreUtil.adapt(AceFileContigDataStore.class, contigs);
    }
}
