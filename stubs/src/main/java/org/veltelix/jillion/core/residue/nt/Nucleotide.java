// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.residue.nt;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** A DNA base, a gap, or an IUPAC ambiguity code. */
public enum Nucleotide {
    Adenine('A'),
    Cytosine('C'),
    Guanine('G'),
    Thymine('T'),
    Gap('-'),
    Unknown('N'),
    Purine('R'),
    Pyrimidine('Y'),
    Amino('M'),
    Keto('K'),
    Strong('S'),
    Weak('W'),
    NotAdenine('B'),
    NotCytosine('D'),
    NotGuanine('H'),
    NotThymine('V');

    private final char symbol;

    Nucleotide(char symbol) {
        this.symbol = symbol;
    }

    public boolean isGap() {
        return this == Gap;
    }

    public boolean isAmbiguity() {
        return ordinal() > Gap.ordinal();
    }

    /** The plain bases (or the gap) this symbol stands for. */
    public Set<Nucleotide> getBasesFor() {
        switch (this) {
            case Unknown:
                return bases(Adenine, Cytosine, Guanine, Thymine);
            case Purine:
                return bases(Adenine, Guanine);
            case Pyrimidine:
                return bases(Cytosine, Thymine);
            case Amino:
                return bases(Adenine, Cytosine);
            case Keto:
                return bases(Guanine, Thymine);
            case Strong:
                return bases(Cytosine, Guanine);
            case Weak:
                return bases(Adenine, Thymine);
            case NotAdenine:
                return bases(Cytosine, Guanine, Thymine);
            case NotCytosine:
                return bases(Adenine, Guanine, Thymine);
            case NotGuanine:
                return bases(Adenine, Cytosine, Thymine);
            case NotThymine:
                return bases(Adenine, Cytosine, Guanine);
            default:
                return bases(this);
        }
    }

    /** True when the two symbols can stand for the same base. */
    public boolean matches(Nucleotide other) {
        Set<Nucleotide> common = EnumSet.copyOf(getBasesFor());
        common.retainAll(other.getBasesFor());
        return !common.isEmpty();
    }

    @Override
    public String toString() {
        return String.valueOf(symbol);
    }

    char getSymbol() {
        return symbol;
    }

    Nucleotide complement() {
        switch (this) {
            case Adenine:
                return Thymine;
            case Thymine:
                return Adenine;
            case Cytosine:
                return Guanine;
            case Guanine:
                return Cytosine;
            case Purine:
                return Pyrimidine;
            case Pyrimidine:
                return Purine;
            case Amino:
                return Keto;
            case Keto:
                return Amino;
            case NotAdenine:
                return NotThymine;
            case NotThymine:
                return NotAdenine;
            case NotCytosine:
                return NotGuanine;
            case NotGuanine:
                return NotCytosine;
            default:
                return this;
        }
    }

    /** The symbol for a letter: IUPAC codes in any case, '-' or '*' for a gap. */
    static Nucleotide parse(char c) {
        char u = Character.toUpperCase(c);
        if (u == '*') {
            return Gap;
        }
        for (Nucleotide n : values()) {
            if (n.symbol == u) {
                return n;
            }
        }
        throw new IllegalArgumentException("not a nucleotide: '" + c + "'");
    }

    private static Set<Nucleotide> bases(Nucleotide first, Nucleotide... rest) {
        return Collections.unmodifiableSet(EnumSet.of(first, rest));
    }
}
