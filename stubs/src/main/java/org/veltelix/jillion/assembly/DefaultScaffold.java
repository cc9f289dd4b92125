// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.veltelix.jillion.core.Range;

/** A scaffold held in memory; placed contigs are kept in scaffold order. */
public final class DefaultScaffold implements Scaffold {
    private final String id;
    private final List<PlacedContig> placedContigs;

    private DefaultScaffold(String id, List<PlacedContig> placedContigs) {
        this.id = id;
        this.placedContigs = placedContigs;
    }

    public static ScaffoldBuilder createBuilder(final String scaffoldId) {
        return new ScaffoldBuilder() {
            private final List<PlacedContig> list = new ArrayList<PlacedContig>();

            @Override
            public ScaffoldBuilder add(String contigId, Range referenceRange) {
                list.add(new PlacedContig(contigId, referenceRange));
                return this;
            }

            @Override
            public Scaffold build() {
                List<PlacedContig> copy = new ArrayList<PlacedContig>(list);
                Collections.sort(copy, (a, b) -> Long.compare(a.getBegin(), b.getBegin()));
                return new DefaultScaffold(scaffoldId, Collections.unmodifiableList(copy));
            }
        };
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getLength() {
        long end = -1;
        for (PlacedContig c : placedContigs) {
            end = Math.max(end, c.asRange().getEnd());
        }
        return end + 1;
    }

    @Override
    public Collection<PlacedContig> getPlacedContigs() {
        return placedContigs;
    }
}
