/*
 * Marks attribute types for references: a persistent AbstractAttributeType subclass with
 * discriminator "reference", whose constructors only forward to the superclass.
 */
package org.veltelix.glk.ctm;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("reference")
public class ReferenceAttributeType extends AbstractAttributeType {

	public ReferenceAttributeType() {
		
	}

	public ReferenceAttributeType(int id, String name) {
		super(id, name);
	}
	public ReferenceAttributeType(String name) {
		super(name);
	}
	
}
