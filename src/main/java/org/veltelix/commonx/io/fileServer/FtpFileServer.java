/*
 * Opens and logs in an Apache Commons Net FTPClient in the constructor. putFile then uploads local
 * files over that one session until close logs out. Setup fails fast: a refused connection or a
 * rejected login disconnects and throws, so a constructed object always holds a logged-in session.
 */
package org.veltelix.commonx.io.fileServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.veltelix.common.io.fileServer.FileServer;

/**
 * Puts files on an FTP server. The login is made when it is created; the
 * host may be given as {@code host:port} (port 21 otherwise). Files go
 * over in binary, passive mode.
 */
public class FtpFileServer implements FileServer {

	private final FTPClient client = new FTPClient();

	public FtpFileServer(String host, String user, char[] password) throws IOException {
		// Splits at the last colon, so "host:2121" connects to port 2121. A non-numeric port
		// throws NumberFormatException.
		int colon = host.lastIndexOf(':');
		if (colon < 0) {
			client.connect(host);
		} else {
			client.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
		}
		// connect can return even when the server's greeting refuses the session, so the reply
		// code is checked.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException("ftp server " + host + " refused the connection: " + client.getReplyString());
		}
		if (!client.login(user, new String(password))) {
			client.disconnect();
			throw new IOException("could not log in to ftp server " + host + " as " + user);
		}
		client.enterLocalPassiveMode();
		// Set after login; binary type sends the file bytes unchanged.
		client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/**
	 * Uploads the local file to the given path on the server, replacing any
	 * file there. The remote folder must exist.
	 */
	public void putFile(String remotePath, File local) throws IOException {
		InputStream in = new FileInputStream(local);
		try {
			// storeFile reports failure by returning false, which is turned into an exception
			// carrying the server's reply.
			if (!client.storeFile(remotePath, in)) {
				throw new IOException("could not put " + remotePath + " on ftp server: " + client.getReplyString());
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void close() throws IOException {
		// disconnect runs even when logout fails.
		try {
			client.logout();
		} finally {
			client.disconnect();
		}
	}
}
