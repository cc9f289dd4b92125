package org.veltelix.commonx.auth.tigr;

import org.veltelix.commonx.auth.JCVIAuthorizer;

/**
 * {@code ProjectDbAuthorizer} extends the
 * {@link JCVIAuthorizer} and adds a notion
 * of project.
 *
 * @see JCVIAuthorizer
 */
public interface ProjectDbAuthorizer extends JCVIAuthorizer{

    /**
     * The name of the server being authenticated against.
     * @return the server name.
     */
    String getServer();
    
    /**
     * Get the name of the project being authenticated for.
     * @return the project name.
     */
    String getProject();
    
    /**
     * Create a new {@link ProjectDbAuthorizer} representing
     * a different project but is using
     * the same username and password.
     * @param newProject the new project name.
     * @return a new {@link ProjectDbAuthorizer}.
     */
    ProjectDbAuthorizer switchProject(String newProject);
}
