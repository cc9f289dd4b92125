package org.veltelix.glk;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * An {@link EUID} is an Electronic Unique Identifier
 * used to uniquely identify GLK entities.
 *
 */
public class EUID implements Serializable,Comparable<EUID>{

	private static final long serialVersionUID = 6416053576776646347L;
	
	private final BigDecimal value;
	
	/**
	 * The long is read as unsigned, so -1L becomes 18446744073709551615.
	 */
	public EUID(long value){
		// 4 leading zero bytes keep the value non-negative as an unsigned long
		ByteBuffer buf = ByteBuffer.allocate(12);
		buf.putInt(0);
		buf.putLong(value);
		buf.flip(); //reset index to 0
		this.value = new BigDecimal(new BigInteger(buf.array()));
	}
	
	
	public EUID(BigDecimal value){
		this.value = value;
	}
	
	/**
	 * Throws NumberFormatException for text that is not a decimal number.
	 */
	public EUID(String value) throws NumberFormatException{
		this(new BigDecimal(value));
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getValue() == null) ? 0 : getValue().hashCode());
		return result;
	}
	/**
	 * BigDecimal equality counts scale, so "1" and "1.0" are not equal even though compareTo
	 * returns 0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof EUID))
			return false;
		EUID other = (EUID) obj;
		return ObjectsUtil.nullSafeEquals(getValue(), other.getValue());
	}
	
	@Override
	public String toString() {
		return getValue().toString();
	}


	public BigDecimal getValue() {
		return value;
	}


	@Override
	public int compareTo(EUID o) {
		return getValue().compareTo(o.getValue());
	}

}
