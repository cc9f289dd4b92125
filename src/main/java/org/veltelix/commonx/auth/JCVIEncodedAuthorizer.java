package org.veltelix.commonx.auth;

/**
 * {@code JCVIEncodedAuthorizer} is a particular
 * {@link JCVIAuthorizer} which gives 
 * an encoding of the username, password and other auth information
 * which may be needed to gain access to JCVI internal db.
 *
 */
public interface JCVIEncodedAuthorizer extends JCVIAuthorizer{

    /**
     * The encoded username and password of the person authorized.
     * @return an encoded String of the auth information.
     */
    String getEncodedAuthorization();
}
