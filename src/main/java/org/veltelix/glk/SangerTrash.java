/*
 * Each constant carries a single code character. getTrashByCode turns a stored character back into
 * a constant, with a fixed fallback for characters it does not know.
 */
package org.veltelix.glk;

/**
 * Trash state of a Sanger read, stored as a one-character code in the sequence "trash" column.
 * NONE means the read is not trash.
 */
public enum SangerTrash {
	NONE(' '),
	/** Short read (too few good bases). */
	SHORT('S'),
	/** Vector or other contaminant. */
	CONTAMINANT('C'),
	/** Failed read. */
	FAILED('F'),
	/** Marked by hand. */
	MARKED('M'),
	/** Low quality. */
	QUALITY('Q'),
	/** Any other trash code. */
	OTHER('X');

	private final char code;

	private SangerTrash(char code) {
		this.code = code;
	}

	public char getCode() {
		return code;
	}

	/**
	 * null and blank give NONE; an unknown code gives OTHER.
	 */
	public static SangerTrash getTrashByCode(Character code) {
		// Any whitespace counts, not only the space that NONE stores, so a tab also gives NONE.
		if (code == null || Character.isWhitespace(code)) {
			return NONE;
		}
		for (SangerTrash trash : values()) {
			// Upper-cases the input first, so 's' gives SHORT. OTHER's own 'X' matches here too.
			if (trash.code == Character.toUpperCase(code)) {
				return trash;
			}
		}
		return OTHER;
	}
}
