/*
 * Adds Basic-auth encoding to any JCVIAuthorizer; the login, the close state and closing all pass
 * straight to the wrapped delegate.
 */
package org.veltelix.commonx.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Wraps a {@link JCVIAuthorizer} and encodes its login for HTTP Basic
 * authentication: base64 of "username:password".
 */
public class BasicEncodedJCVIAuthorizer implements JCVIEncodedAuthorizer {

	private final JCVIAuthorizer delegate;

	public BasicEncodedJCVIAuthorizer(JCVIAuthorizer delegate){
		this.delegate = delegate;
	}

	@Override
	public String getEncodedAuthorization() {
		// Built from the delegate's current username and password on every call, joined by a
		// colon, and base64-encoded from the UTF-8 bytes; nothing is cached.
		String login = getUsername() + ":" + new String(getPassword());
		return Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getUsername() {
		return delegate.getUsername();
	}

	@Override
	public char[] getPassword() {
		return delegate.getPassword();
	}

	@Override
	public void close() {
		delegate.close();
	}

	@Override
	public boolean isClosed() {
		return delegate.isClosed();
	}
}
