/*
 * Session builder that works like its parent but registers a CTMSessionExtension in its
 * constructor, so the extra mapped classes are in place before any build.
 */
package org.veltelix.glk.ctm;

import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;

public class CTMElviraGLKSessionBuilder extends ElviraGLKSessionBuilder{

	public CTMElviraGLKSessionBuilder(ProjectDbAuthorizer auth){
		super(auth);
		getSessionService().addExtension(new CTMSessionExtension());
	}
	
}
