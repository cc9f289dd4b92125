/*
 * Builds a DefaultJCVIAuthorizer from a two-line UTF-8 text file.
 */
package org.veltelix.commonx.auth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reading logins from files.
 */
public final class JCVIAuthorizerUtils {

	private JCVIAuthorizerUtils(){
	}

	/**
	 * Reads a password file: the username on the first line, the password
	 * on the second.
	 */
	public static JCVIAuthorizer readPasswordFile(String path) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(path)), StandardCharsets.UTF_8));
		try{
			String username = reader.readLine();
			String password = reader.readLine();
			// An empty or one-line file fails here, and lines after the second are ignored; the
			// finally still closes the reader on this throw.
			if(username == null || password == null){
				throw new IOException("password file " + path + " must hold the username on line 1 and the password on line 2");
			}
			// Both lines are trimmed, so leading or trailing whitespace is never part of the
			// username or password.
			return new DefaultJCVIAuthorizer(username.trim(), password.trim().toCharArray());
		}finally{
			reader.close();
		}
	}
}
