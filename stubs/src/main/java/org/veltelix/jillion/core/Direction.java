// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core;

/** Direction of a read or primer. */
public enum Direction {
    FORWARD("F"), REVERSE("R");

    private final String code;

    Direction(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Accepts "F"/"R" and "FORWARD"/"REVERSE", any case. */
    public static Direction parseSequenceDirection(String s) {
        String v = s.trim().toUpperCase();
        if ("F".equals(v) || "FORWARD".equals(v)) {
            return FORWARD;
        }
        if ("R".equals(v) || "REVERSE".equals(v)) {
            return REVERSE;
        }
        throw new IllegalArgumentException("unknown direction: " + s);
    }
}
