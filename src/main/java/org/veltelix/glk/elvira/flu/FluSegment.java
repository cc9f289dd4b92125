/*
 * Names the eight flu genome segments plus UNKNOWN, with the ordinal serving as the segment
 * number, so PB2 is 1 and NS is 8.
 */
package org.veltelix.glk.elvira.flu;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum FluSegment {
    UNKNOWN("?"),
    PB2("polymerase 2"),
    PB1("polymerase 1"),
    PA("PA polymerase"),
    HA("hemagglutinin"),
    NP("nucleoprotein"),
    NA("neuraminidase"),
    MP("matrix protein"),
    NS("nonstructural protein");

    private final String name;

    private FluSegment(String segmentName) {name = segmentName;}

    public String getName() { return name;}

    /**
     * Indexes the constants, so 0 gives UNKNOWN and any number outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static FluSegment getSegmentByNumber(int number) { return FluSegment.values()[number];}

    public int getSegmentNumber() { return this.ordinal(); }

    public static FluSegment parseSegment(String s) {
        String id = s.trim();
        // Segments are tried in number order, each first by constant name and then by long name,
        // as a case-insensitive prefix. For example, "polymerase 1 seg" fails PB2 and then matches
        // the long name of PB1.
        for (FluSegment segment : EnumSet.complementOf(EnumSet.of(FluSegment.UNKNOWN))) {
            Pattern p = Pattern.compile("^"+segment.name(), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(id);
            if (m.find()) {
                return segment;
            }

            p = Pattern.compile("^"+segment.getName(), Pattern.CASE_INSENSITIVE);
            m = p.matcher(id);
            if (m.find()) {
                return segment;
            }
        }
        return FluSegment.UNKNOWN;
    }
}
