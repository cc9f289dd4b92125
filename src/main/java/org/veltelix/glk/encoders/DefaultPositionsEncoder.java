/*
 * Encodes peak positions as fixed-width hexadecimal text and decodes such text back, rejecting
 * text of a bad length or with non-hex digits.
 */
package org.veltelix.glk.encoders;

/**
 * TIGR "peaks" text: each position as 4 hexadecimal digits, no separator; e.g. {10, 300} gives
 * "000A012C".
 */
public class DefaultPositionsEncoder implements PositionsEncoder {

	private static final int DIGITS = 4;

	@Override
	public String encode(short[] positions) {
		StringBuilder builder = new StringBuilder(positions.length * DIGITS);
		for (short position : positions) {
			// The mask reads each short as unsigned, so -1 is written FFFF rather than as a
			// sign-extended value.
			builder.append(String.format("%04X", position & 0xFFFF));
		}
		return builder.toString();
	}

	public short[] decode(String encoded) throws IllegalEncodedValueException {
		if (encoded.length() % DIGITS != 0) {
			throw new IllegalEncodedValueException("length is not a multiple of " + DIGITS + ": " + encoded.length());
		}
		short[] positions = new short[encoded.length() / DIGITS];
		for (int i = 0; i < positions.length; i++) {
			try {
				// Parsed as an int and then narrowed: FFFF gives 65535 and then -1, so decoding
				// returns the shorts that encode took. Empty text gives an empty array.
				positions[i] = (short) Integer.parseInt(encoded.substring(i * DIGITS, (i + 1) * DIGITS), 16);
			} catch (NumberFormatException e) {
				throw new IllegalEncodedValueException("not hexadecimal: " + encoded.substring(i * DIGITS, (i + 1) * DIGITS));
			}
		}
		return positions;
	}
}
