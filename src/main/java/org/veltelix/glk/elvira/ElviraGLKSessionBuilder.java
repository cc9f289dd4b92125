package org.veltelix.glk.elvira;

import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.GLKSessionBuilder;

/**
 * ElviraGLKSessionBuilder is an extension of {@link GLKSessionBuilder} that
 * creates a session capable of touching the Elvira specific extent schema.
 */
public class ElviraGLKSessionBuilder extends GLKSessionBuilder {

    public ElviraGLKSessionBuilder(ProjectDbAuthorizer auth) {
        super(auth);

        // Registers the Elvira extent subclasses so their rows map to those classes.
        this.getSessionService().addExtension(new ElviraSessionExtension());
    }
}
