// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.residue.nt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.jillion.core.Range;

/** Mutable nucleotide sequence; every editing method returns this. */
public final class NucleotideSequenceBuilder {
    private final List<Nucleotide> bases;
    private NucleotideSequence reference;
    private int referenceOffset;

    /** IUPAC letters in any case; '-' and '*' are gaps; whitespace is skipped. */
    public NucleotideSequenceBuilder(String bases) {
        this.bases = new ArrayList<Nucleotide>(bases.length());
        for (int i = 0; i < bases.length(); i++) {
            char c = bases.charAt(i);
            if (!Character.isWhitespace(c)) {
                this.bases.add(Nucleotide.parse(c));
            }
        }
    }

    public NucleotideSequenceBuilder(NucleotideSequence seq) {
        this.bases = new ArrayList<Nucleotide>((int) seq.getLength());
        for (Nucleotide n : seq) {
            this.bases.add(n);
        }
    }

    private NucleotideSequenceBuilder(NucleotideSequenceBuilder other) {
        this.bases = new ArrayList<Nucleotide>(other.bases);
        this.reference = other.reference;
        this.referenceOffset = other.referenceOffset;
    }

    /** Removes all gaps. */
    public NucleotideSequenceBuilder ungap() {
        List<Nucleotide> kept = new ArrayList<Nucleotide>(bases.size());
        for (Nucleotide n : bases) {
            if (!n.isGap()) {
                kept.add(n);
            }
        }
        bases.clear();
        bases.addAll(kept);
        return this;
    }

    public NucleotideSequenceBuilder reverseComplement() {
        Collections.reverse(bases);
        for (int i = 0; i < bases.size(); i++) {
            bases.set(i, bases.get(i).complement());
        }
        return this;
    }

    /** Keeps only the bases within r (0-based gapped offsets). */
    public NucleotideSequenceBuilder trim(Range r) {
        Range kept = r.intersection(Range.ofLength(bases.size()));
        List<Nucleotide> sub = kept.isEmpty() ? new ArrayList<Nucleotide>()
                : new ArrayList<Nucleotide>(bases.subList((int) kept.getBegin(), (int) kept.getEnd() + 1));
        bases.clear();
        bases.addAll(sub);
        return this;
    }

    /** Removes the bases within r (0-based gapped offsets). */
    public NucleotideSequenceBuilder delete(Range r) {
        Range gone = r.intersection(Range.ofLength(bases.size()));
        if (!gone.isEmpty()) {
            bases.subList((int) gone.getBegin(), (int) gone.getEnd() + 1).clear();
        }
        return this;
    }

    /** An independent builder with the same bases. */
    public NucleotideSequenceBuilder copy() {
        return new NucleotideSequenceBuilder(this);
    }

    public long getLength() {
        return bases.size();
    }

    public long getUngappedLength() {
        long count = 0;
        for (Nucleotide n : bases) {
            if (!n.isGap()) {
                count++;
            }
        }
        return count;
    }

    /** The reference this sequence is placed on, starting at gappedStartOffset of the reference. */
    public NucleotideSequenceBuilder setReferenceHint(NucleotideSequence reference, int gappedStartOffset) {
        this.reference = reference;
        this.referenceOffset = gappedStartOffset;
        return this;
    }

    /** Builds the sequence with its differences from the reference set by setReferenceHint. */
    public ReferenceMappedNucleotideSequence buildReferenceEncodedNucleotideSequence() {
        if (reference == null) {
            throw new IllegalStateException("no reference set");
        }
        Map<Integer, Nucleotide> differences = new LinkedHashMap<Integer, Nucleotide>();
        for (int i = 0; i < bases.size(); i++) {
            int refOffset = referenceOffset + i;
            if (refOffset >= 0 && refOffset < reference.getLength() && reference.get(refOffset) != bases.get(i)) {
                differences.put(i, bases.get(i));
            }
        }
        return new DefaultNucleotideSequence(toArray(), Collections.unmodifiableMap(differences));
    }

    public NucleotideSequence build() {
        return new DefaultNucleotideSequence(toArray(), Collections.<Integer, Nucleotide>emptyMap());
    }

    private Nucleotide[] toArray() {
        return bases.toArray(new Nucleotide[bases.size()]);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(bases.size());
        for (Nucleotide n : bases) {
            sb.append(n.getSymbol());
        }
        return sb.toString();
    }
}
