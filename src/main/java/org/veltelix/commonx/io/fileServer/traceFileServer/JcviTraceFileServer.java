/*
 * Sends one form-encoded POST per call and returns the response body stream, holding no connection
 * between calls. The URL is fixed when the factory method runs, so changing the system property
 * later does not affect an existing object. Only the ids value is URL-encoded; the other fields
 * are enum names.
 */
package org.veltelix.commonx.io.fileServer.traceFileServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.veltelix.commonx.auth.JCVIEncodedAuthorizer;

/**
 * Client of the trace file service: asks for several trace files at once,
 * by sequence name or by sequencer plate id, and gets them back as one zip.
 * Each request is an HTTP POST of the form fields {@code requestType},
 * {@code fileType}, {@code returnFormat} and {@code ids} (comma separated)
 * to the service URL, with the login as HTTP Basic authorization.
 * <p>
 * The system property {@value #URL_PROPERTY}, when set, is used in place of
 * the URL the caller gives (for example to reach a local stand-in).
 */
public class JcviTraceFileServer implements TraceFileServer {

	public static final String URL_PROPERTY = "traceFileService.url";

	public enum RequestType {
		SEQ_NAME, SEQUENCER_PLATE_ID
	}

	public enum FileType {
		ZTR
	}

	public enum ReturnFormat {
		ZIP
	}

	private final String url;
	private final JCVIEncodedAuthorizer auth;

	private JcviTraceFileServer(String url, JCVIEncodedAuthorizer auth) {
		this.url = url;
		this.auth = auth;
	}

	public static JcviTraceFileServer createJcviTraceFileServer(String url, JCVIEncodedAuthorizer auth) {
		// A set property wins over the given url, which is used only when the property is absent.
		return new JcviTraceFileServer(System.getProperty(URL_PROPERTY, url), auth);
	}

	/**
	 * The traces for the given ids, in the given return format; the caller
	 * closes the stream.
	 */
	public InputStream getMultipleFilesAsStream(List<String> ids, RequestType requestType,
			FileType fileType, ReturnFormat returnFormat) throws IOException {
		// Enum fields are written by name, for example SEQ_NAME. The ids are joined before
		// encoding, so ids a and b are sent as a%2Cb.
		String form = "requestType=" + requestType + "&fileType=" + fileType + "&returnFormat=" + returnFormat
				+ "&ids=" + URLEncoder.encode(String.join(",", ids), "UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The authorizer supplies the encoded credentials as they are; this class adds only the
		// Basic prefix.
		connection.setRequestProperty("Authorization", "Basic " + auth.getEncodedAuthorization());
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body is written and the stream closed before the response code is asked for, so the
		// service receives the complete form.
		OutputStream out = connection.getOutputStream();
		try {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		// Any code other than 200, including other 2xx codes, is turned into an IOException.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("trace file service " + url + " answered " + code + " "
					+ connection.getResponseMessage());
		}
		// The stream belongs to the open connection; the caller must close it.
		return connection.getInputStream();
	}

	@Override
	public void close() throws IOException {
		// each request has its own connection
	}
}
