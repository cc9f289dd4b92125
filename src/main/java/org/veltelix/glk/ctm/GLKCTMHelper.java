/*
 * Holds a GLK helper and a CTM helper together, so code that needs both can pass one object;
 * neither helper is checked for null.
 */
package org.veltelix.glk.ctm;

import org.veltelix.glk.helpers.GLKHelper;

public class GLKCTMHelper {

	private CTMHelper ctmHelper;
	private GLKHelper glkHelper;
	
	public GLKCTMHelper(GLKHelper glkHelper, CTMHelper ctmHelper){
		this.glkHelper = glkHelper;
		this.ctmHelper = ctmHelper;
	}

	/**
	 * @return the ctmHelper
	 */
	public CTMHelper getCtmHelper() {
		return ctmHelper;
	}

	/**
	 * @return the glkHelper
	 */
	public GLKHelper getGlkHelper() {
		return glkHelper;
	}
	
	
}
