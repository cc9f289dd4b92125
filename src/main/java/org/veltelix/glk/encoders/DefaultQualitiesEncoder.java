/*
 * Encodes quality values as fixed-width hexadecimal text and decodes such text back, rejecting
 * text of a bad length or with non-hex digits.
 */
package org.veltelix.glk.encoders;

/**
 * TIGR "quality" text: each quality value as 2 hexadecimal digits, no separator; e.g. {10, 40}
 * gives "0A28".
 */
public class DefaultQualitiesEncoder implements QualitiesEncoder {

	private static final int DIGITS = 2;

	@Override
	public String encode(byte[] qualities) {
		StringBuilder builder = new StringBuilder(qualities.length * DIGITS);
		for (byte quality : qualities) {
			// Masked to the range 0 to 255, so a negative byte such as -1 is written FF.
			builder.append(String.format("%02X", quality & 0xFF));
		}
		return builder.toString();
	}

	public byte[] decode(String encoded) throws IllegalEncodedValueException {
		if (encoded.length() % DIGITS != 0) {
			throw new IllegalEncodedValueException("length is not a multiple of " + DIGITS + ": " + encoded.length());
		}
		byte[] qualities = new byte[encoded.length() / DIGITS];
		for (int i = 0; i < qualities.length; i++) {
			try {
				// Narrowed after parsing: FF gives 255 and then -1, so decoding returns the bytes
				// that encode took. Odd-length text such as 0A2 already fails the length check
				// above.
				qualities[i] = (byte) Integer.parseInt(encoded.substring(i * DIGITS, (i + 1) * DIGITS), 16);
			} catch (NumberFormatException e) {
				throw new IllegalEncodedValueException("not hexadecimal: " + encoded.substring(i * DIGITS, (i + 1) * DIGITS));
			}
		}
		return qualities;
	}
}
