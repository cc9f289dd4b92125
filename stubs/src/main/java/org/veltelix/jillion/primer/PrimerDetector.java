// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.primer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.jillion.core.DirectedRange;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceDataStore;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaDataStore;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;

/**
 * Finds primers (or barcodes) in a sequence, in both orientations, by ungapped alignment. A
 * primer may hang off either end of the sequence, but at least {@code minLength} bases (or the
 * whole primer, if shorter) must overlap it. For each primer and orientation the best placement
 * (most matching bases, leftmost on a tie) is reported if it passes the detector's limit: at most
 * a number of mismatches ({@link #create(int, int)}) or at least a fraction of identical bases
 * ({@link #PrimerDetector(int, float)}). A REVERSE hit is a match of the primer's reverse
 * complement. Ranges are 0-based offsets in the ungapped sequence.
 */
public final class PrimerDetector {
    private final int minLength;
    private final int maxNumberOfMismatches;
    private final float minPercentIdentity;

    /** A detector that allows at most maxNumberOfMismatches mismatches over the overlap. */
    public static PrimerDetector create(int minLength, int maxNumberOfMismatches) {
        return new PrimerDetector(minLength, maxNumberOfMismatches, 0F);
    }

    /** A detector that needs at least minPercentIdentity (0 to 1) identical bases over the overlap. */
    public PrimerDetector(int minLength, float minPercentIdentity) {
        this(minLength, Integer.MAX_VALUE, minPercentIdentity);
    }

    private PrimerDetector(int minLength, int maxNumberOfMismatches, float minPercentIdentity) {
        this.minLength = minLength;
        this.maxNumberOfMismatches = maxNumberOfMismatches;
        this.minPercentIdentity = minPercentIdentity;
    }

    public List<PrimerHit> detect(NucleotideSequence sequence, NucleotideSequenceFastaDataStore primers) {
        List<PrimerHit> hits = new ArrayList<PrimerHit>();
        StreamingIterator<NucleotideSequenceFastaRecord> iter = null;
        try {
            iter = primers.iterator();
            while (iter.hasNext()) {
                NucleotideSequenceFastaRecord primer = iter.next();
                for (DirectedRange range : detect(sequence, primer.getSequence())) {
                    hits.add(new PrimerHit(primer.getId(), range));
                }
            }
        } catch (DataStoreException e) {
            throw new IllegalStateException("error reading primers", e);
        } finally {
            close(iter);
        }
        return hits;
    }

    public List<DirectedRange> detect(NucleotideSequence sequence, NucleotideSequenceDataStore primers) {
        List<DirectedRange> hits = new ArrayList<DirectedRange>();
        StreamingIterator<NucleotideSequence> iter = null;
        try {
            iter = primers.iterator();
            while (iter.hasNext()) {
                hits.addAll(detect(sequence, iter.next()));
            }
        } catch (DataStoreException e) {
            throw new IllegalStateException("error reading primers", e);
        } finally {
            close(iter);
        }
        return hits;
    }

    private List<DirectedRange> detect(NucleotideSequence sequence, NucleotideSequence primer) {
        NucleotideSequence seq = new NucleotideSequenceBuilder(sequence).ungap().build();
        NucleotideSequence forward = new NucleotideSequenceBuilder(primer).ungap().build();
        NucleotideSequence reverse = new NucleotideSequenceBuilder(forward).reverseComplement().build();
        List<DirectedRange> hits = new ArrayList<DirectedRange>(2);
        Range forwardHit = bestHit(seq, forward);
        if (forwardHit != null) {
            hits.add(new DirectedRange(forwardHit, Direction.FORWARD));
        }
        Range reverseHit = bestHit(seq, reverse);
        if (reverseHit != null) {
            hits.add(new DirectedRange(reverseHit, Direction.REVERSE));
        }
        return hits;
    }

    /** The best placement of primer on seq that passes this detector's limits, or null. */
    private Range bestHit(NucleotideSequence seq, NucleotideSequence primer) {
        int seqLength = (int) seq.getLength();
        int primerLength = (int) primer.getLength();
        int needed = Math.min(minLength, primerLength);
        if (needed == 0) {
            return null;
        }
        Range best = null;
        int bestMatches = -1;
        // offset = position in seq of the primer's first base; it may be negative or run past the end
        for (int offset = needed - primerLength; offset <= seqLength - needed; offset++) {
            int begin = Math.max(0, offset);
            int end = Math.min(seqLength, offset + primerLength) - 1;
            int overlap = end - begin + 1;
            if (overlap < needed) {
                continue;
            }
            int matches = 0;
            for (int i = begin; i <= end; i++) {
                if (seq.get(i).matches(primer.get(i - offset))) {
                    matches++;
                }
            }
            int mismatches = overlap - matches;
            if (mismatches <= maxNumberOfMismatches && matches >= minPercentIdentity * overlap && matches > bestMatches) {
                bestMatches = matches;
                best = Range.of(begin, end);
            }
        }
        return best;
    }

    private static void close(StreamingIterator<?> iter) {
        if (iter != null) {
            try {
                iter.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }

    /** A hit of one primer: its id and where, in which orientation. */
    public static class PrimerHit {
        private final String id;
        private final DirectedRange directedRange;

        PrimerHit(String id, DirectedRange directedRange) {
            this.id = id;
            this.directedRange = directedRange;
        }

        public String getId() {
            return id;
        }

        public DirectedRange getDirectedRange() {
            return directedRange;
        }

        @Override
        public String toString() {
            return "PrimerHit [" + id + " " + directedRange + "]";
        }
    }
}
