// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.util.coverage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Rangeable;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/** Builds coverage maps. Regions of zero depth between elements are included. */
public final class CoverageMapFactory {

    private CoverageMapFactory() {
    }

    public static <T extends Rangeable> CoverageMap<T> create(Collection<T> elements) {
        List<T> nonEmpty = new ArrayList<T>();
        TreeSet<Long> boundaries = new TreeSet<Long>();
        for (T t : elements) {
            Range r = t.asRange();
            if (r.isEmpty()) {
                continue;
            }
            nonEmpty.add(t);
            boundaries.add(r.getBegin());
            boundaries.add(r.getEnd() + 1);
        }
        Collections.sort(nonEmpty, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Long.compare(a.asRange().getBegin(), b.asRange().getBegin());
            }
        });
        final List<CoverageRegion<T>> regions = new ArrayList<CoverageRegion<T>>();
        List<T> active = new ArrayList<T>();
        int next = 0;
        Long previous = null;
        for (Long boundary : boundaries) {
            if (previous != null) {
                long begin = previous;
                while (next < nonEmpty.size() && nonEmpty.get(next).asRange().getBegin() <= begin) {
                    active.add(nonEmpty.get(next++));
                }
                for (Iterator<T> it = active.iterator(); it.hasNext();) {
                    if (it.next().asRange().getEnd() < begin) {
                        it.remove();
                    }
                }
                regions.add(new DefaultCoverageRegion<T>(Range.of(begin, boundary - 1), new ArrayList<T>(active)));
            }
            previous = boundary;
        }
        return new CoverageMap<T>() {
            @Override
            public Iterator<CoverageRegion<T>> iterator() {
                return Collections.unmodifiableList(regions).iterator();
            }
        };
    }

    /** Coverage of the reads of a contig by their gapped contig ranges. */
    public static <R extends AssembledRead, C extends Contig<R>> CoverageMap<R> createGappedCoverageMapFromContig(C contig) {
        List<R> reads = new ArrayList<R>();
        StreamingIterator<R> iter = contig.getReadIterator();
        try {
            while (iter.hasNext()) {
                reads.add(iter.next());
            }
        } finally {
            try {
                iter.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
        return create(reads);
    }

    private static final class DefaultCoverageRegion<T extends Rangeable> implements CoverageRegion<T> {
        private final Range range;
        private final List<T> elements;

        DefaultCoverageRegion(Range range, List<T> elements) {
            this.range = range;
            this.elements = elements;
        }

        @Override
        public Iterator<T> iterator() {
            return Collections.unmodifiableList(elements).iterator();
        }

        @Override
        public Range asRange() {
            return range;
        }

        @Override
        public int getCoverageDepth() {
            return elements.size();
        }

        @Override
        public String toString() {
            return range + " depth " + elements.size();
        }
    }
}
