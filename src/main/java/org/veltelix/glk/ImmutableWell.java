/*
 * Presents a well whose row, column, cloning system, plate and id cannot be changed through its
 * setters: each of the five overridden setters throws UnsupportedOperationException, so values
 * come only from the constructor chain into Well. Equality and hashing use column, plate, row and
 * cloning system, read through the getters, so the id plays no part in identity.
 */
package org.veltelix.glk;

/**
 * <code>ImmutableWell</code> extends Well by making all the setters for the properties of this well
 * throw an <code>UnsupportedOperationException</code>.
 */
public final class ImmutableWell extends Well {

	public ImmutableWell(int row, int column, CloningSystem cs) {
		super(row, column, cs);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Any Well, mutable or not, can equal this one when the four compared properties match.
		if (!(obj instanceof Well))
			return false;
		Well other = (Well) obj;
		if (getColumn() != other.getColumn())
			return false;
		if (getPlate() == null) {
			if (other.getPlate() != null)
				return false;
		} else if (!getPlate().equals(other.getPlate()))
			return false;
		if (getRow() != other.getRow())
			return false;
		if (getCloningSystem() == null) {
			if (other.getCloningSystem() != null)
				return false;
		} else if (!getCloningSystem().equals(other.getCloningSystem()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getColumn();
		result = prime * result + ((getPlate() == null) ? 0 : getPlate().hashCode());
		result = prime * result + getRow();
		result = prime * result + ((getCloningSystem() == null) ? 0 : getCloningSystem().hashCode());
		return result;
	}

	/**
	 * A shared instance fails fast here instead of silently changing its position or plate.
	 */
	@Override
	public void setCloningSystem(CloningSystem cloningSystem) {
		throw new UnsupportedOperationException("can not modify cloningSystem");
	}

	@Override
	public void setColumn(int column) {
		throw new UnsupportedOperationException("can not modify column");
	}

	@Override
	public void setId(EUID id) {
		throw new UnsupportedOperationException("can not modify id");
	}

	@Override
	public void setPlate(Plate plate) {
		throw new UnsupportedOperationException("can not modify plate");
	}

	@Override
	public void setRow(int row) {
		throw new UnsupportedOperationException("can not modify row");
	}
}
