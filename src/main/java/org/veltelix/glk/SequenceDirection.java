/*
 * Each read direction has a one-letter code. The enum also parses direction text leniently and
 * gives the opposite orientation.
 */
package org.veltelix.glk;

/**
 * Direction of a read or primer. The code is the one-letter form used in read names and study
 * files ("F"/"R"); the strand is what the SequenceRead "strand" column holds.
 */
public enum SequenceDirection {
	FORWARD("F"),
	REVERSE("R"),
	NONE("N"),
	UNKNOWN("U");

	private final String code;

	private SequenceDirection(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Accepts the one-letter code or the constant name, any case; e.g. "F" or "forward" give
	 * FORWARD. Anything else gives UNKNOWN.
	 */
	public static SequenceDirection forString(String s) {
		if (s == null) {
			return UNKNOWN;
		}
		// Trims first, so " r " gives REVERSE. An empty or blank string matches no code and no
		// name, so it gives UNKNOWN.
		String value = s.trim();
		for (SequenceDirection dir : values()) {
			if (dir.code.equalsIgnoreCase(value) || dir.name().equalsIgnoreCase(value)) {
				return dir;
			}
		}
		return UNKNOWN;
	}

	public SequenceDirection oppositeOrientation() {
		// NONE and UNKNOWN have no opposite and map to themselves.
		switch (this) {
			case FORWARD: return REVERSE;
			case REVERSE: return FORWARD;
			default: return this;
		}
	}

	/**
	 * The value kept in the strand column: the one-letter code.
	 */
	public String convertToStrand() {
		// Identical to getCode, so forString reads a stored strand back as the same constant.
		return code;
	}
}
