package org.veltelix.commonx.auth;

import java.io.Closeable;

/**
 * A {@link JCVIAuthorizer}
 * will provide the user + password
 * to access the JCVI internal database resources.
 *
 */
public interface JCVIAuthorizer extends Closeable{

    /**
     * Get the username of the currently logged in user.
     *
     * @return the username.
     *
     */
    String getUsername();

    /**
     * Gets the password of the currently logged in user.
     *
     * @return the password.
     */
    char[] getPassword();
    
    /**
     * Closes the {@link JCVIAuthorizer} if it creates
     * or holds an important resources after calling
     * {@link #getPassword()} (ie:  database connections, file handles, etc.)  
     * Once {@link JCVIAuthorizer} is closed than 
     * both {@link #getUsername()} and {@link #getPassword()} methods
     * are no longer called.
     */
    @Override
    void close();
    
    /**
     * Test if this {@link JCVIAuthorizer} is already 
     * {@link #close() closed}.
     * @return {@code true} if closed; {@code false} otherwise.
     */
    boolean isClosed();
}
