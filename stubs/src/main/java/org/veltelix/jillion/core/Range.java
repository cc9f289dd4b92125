// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Immutable range of positions: 0-based, begin and end inclusive.
 * An empty range has end = begin - 1. Coordinates may be negative.
 */
public final class Range implements Rangeable {

    /** How begin and end are counted when given or shown. */
    public enum CoordinateSystem {
        /** 1-based, end inclusive. */
        RESIDUE_BASED(1, 1),
        /** 0-based, end exclusive. */
        SPACE_BASED(0, 1);

        private final long beginShift;
        private final long endShift;

        CoordinateSystem(long beginShift, long endShift) {
            this.beginShift = beginShift;
            this.endShift = endShift;
        }
    }

    /** Orderings of ranges. */
    public enum Comparators implements Comparator<Range> {
        LONGEST_TO_SHORTEST {
            @Override
            public int compare(Range a, Range b) {
                return Long.compare(b.getLength(), a.getLength());
            }
        }
    }

    /** Mutable builder; every method returns this. */
    public static final class Builder {
        private long begin;
        private long end;

        public Builder() {
            this(0);
        }

        public Builder(long length) {
            this.begin = 0;
            this.end = length - 1;
        }

        public Builder(Range r) {
            this.begin = r.begin;
            this.end = r.end;
        }

        public Builder shift(long amount) {
            begin += amount;
            end += amount;
            return this;
        }

        public Builder expandBegin(long n) {
            begin -= n;
            return this;
        }

        public Builder expandEnd(long n) {
            end += n;
            return this;
        }

        public Builder contractBegin(long n) {
            begin += n;
            return this;
        }

        public Builder contractEnd(long n) {
            end -= n;
            return this;
        }

        public Range build() {
            return Range.of(begin, end);
        }
    }

    private final long begin;
    private final long end;

    private Range(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    /** 0-based inclusive range; of(b, b-1) is the empty range at b. */
    public static Range of(long begin, long end) {
        if (end < begin - 1) {
            throw new IllegalArgumentException("end " + end + " before begin " + begin);
        }
        return new Range(begin, end);
    }

    public static Range of(long coordinate) {
        return new Range(coordinate, coordinate);
    }

    public static Range of(CoordinateSystem cs, long begin, long end) {
        return of(begin - cs.beginShift, end - cs.endShift);
    }

    public static Range ofLength(long length) {
        return of(0, length - 1);
    }

    /** Parses "begin..end" given in the coordinate system cs. */
    public static Range parseRange(String s, CoordinateSystem cs) {
        String t = s.trim();
        int i = t.indexOf("..");
        if (i < 0) {
            throw new IllegalArgumentException("not a range: " + s);
        }
        return of(cs, Long.parseLong(t.substring(0, i).trim()), Long.parseLong(t.substring(i + 2).trim()));
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public long getBegin(CoordinateSystem cs) {
        return begin + cs.beginShift;
    }

    public long getEnd(CoordinateSystem cs) {
        return end + cs.endShift;
    }

    public long getLength() {
        return end - begin + 1;
    }

    public boolean isEmpty() {
        return end < begin;
    }

    public boolean intersects(Range other) {
        if (isEmpty() || other.isEmpty()) {
            return false;
        }
        return begin <= other.end && other.begin <= end;
    }

    /** The overlap of this and other; empty when they do not overlap. */
    public Range intersection(Range other) {
        if (!intersects(other)) {
            return new Range(begin, begin - 1);
        }
        return new Range(Math.max(begin, other.begin), Math.min(end, other.end));
    }

    /** The parts of this range that other does not cover (0, 1 or 2 ranges). */
    public List<Range> complement(Range other) {
        List<Range> result = new ArrayList<Range>(2);
        if (isEmpty()) {
            return result;
        }
        if (!intersects(other)) {
            result.add(this);
            return result;
        }
        if (other.begin > begin) {
            result.add(new Range(begin, other.begin - 1));
        }
        if (other.end < end) {
            result.add(new Range(other.end + 1, end));
        }
        return result;
    }

    /** True when this lies entirely within other. */
    public boolean isSubRangeOf(Range other) {
        if (isEmpty()) {
            return begin >= other.begin && begin <= other.end + 1;
        }
        return begin >= other.begin && end <= other.end;
    }

    @Override
    public Range asRange() {
        return this;
    }

    public String toString(CoordinateSystem cs) {
        return "[ " + getBegin(cs) + " .. " + getEnd(cs) + " ]/" + cs;
    }

    @Override
    public String toString() {
        return "[ " + begin + " .. " + end + " ]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Range)) {
            return false;
        }
        Range r = (Range) o;
        return begin == r.begin && end == r.end;
    }

    @Override
    public int hashCode() {
        return 31 * (int) (begin ^ (begin >>> 32)) + (int) (end ^ (end >>> 32));
    }
}
