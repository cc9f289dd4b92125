/*
 * Declares an attribute type by its name, mapped to a unique type column that cannot be updated.
 */
package org.veltelix.glk;

import javax.persistence.Column;

public interface AttributeType {
	
	@Column(name="type",unique=true,nullable = false, insertable=true, updatable=false)
	public String getName();
	
}
