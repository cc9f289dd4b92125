/*
 * Holds a username and a caller-supplied password array; close overwrites the array with spaces
 * and sets the closed flag. The static DEFAULT_USER is loaded once, when the class initializes,
 * from a classpath properties resource, as an instance of the uncloseable subclass.
 */
package org.veltelix.commonx.auth;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * A {@link JCVIAuthorizer} holding a username and password;
 * {@link #close()} wipes the password.
 */
public class DefaultJCVIAuthorizer implements JCVIAuthorizer {

	/**
	 * The service account named in the classpath resource /glkLib.config
	 * (keys glk.serviceAccount.user and glk.serviceAccount.pass); used when
	 * no login is given. It can't be closed. It is null if the resource
	 * or its password key is missing.
	 */
	public static final JCVIAuthorizer DEFAULT_USER = createDefaultUser();

	private final String username;
	private final char[] password;
	private boolean closed = false;

	public DefaultJCVIAuthorizer(String username, char[] password){
		this.username = username;
		// The array is kept, not copied, and getPassword hands back that same array, so close also
		// blanks the caller's copy.
		this.password = password;
	}

	private static JCVIAuthorizer createDefaultUser(){
		Properties props = new Properties();
		InputStream in = DefaultJCVIAuthorizer.class.getResourceAsStream("/glkLib.config");
		if(in == null){
			return null;
		}
		try{
			try{
				props.load(in);
			}finally{
				in.close();
			}
		}catch(IOException e){
			// Thrown during class initialization, so a read failure surfaces as an
			// ExceptionInInitializerError when the class is first used.
			throw new IllegalStateException("could not read /glkLib.config", e);
		}
		String pass = props.getProperty("glk.serviceAccount.pass");
		if(pass == null){
			return null;
		}
		// A missing user key leaves the username null.
		return new UncloseableJCVIAuthorizer(props.getProperty("glk.serviceAccount.user"),
				pass.toCharArray());
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public char[] getPassword() {
		return password;
	}

	@Override
	public void close() {
		Arrays.fill(password, ' ');
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * A {@link JCVIAuthorizer} for shared accounts: {@link #close()} does nothing.
	 */
	public static class UncloseableJCVIAuthorizer extends DefaultJCVIAuthorizer {

		public UncloseableJCVIAuthorizer(String username, char[] password){
			super(username, password);
		}

		/**
		 * Doing nothing here also leaves isClosed false and the password intact.
		 */
		@Override
		public void close() {
			//shared account: never closed
		}
	}
}
