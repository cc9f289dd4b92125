/*
 * Builds a GET URL for one barcode, opens it with HttpURLConnection and returns the body stream
 * when the service answers 200. The base URL is read from the system property on every call, so it
 * can be changed between calls.
 */
package org.veltelix.commonx.jlims.dataDelivery;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports from the lab's data-delivery service. A resequencing manifest is
 * fetched with an HTTP GET of
 * {@code <service URL>/resequencingManifest?barcode=<barcode>&format=<type>}.
 * <p>
 * The service URL is {@value #DEFAULT_URL} unless the system property
 * {@value #URL_PROPERTY} names another (for example a local stand-in).
 */
public final class SequencingReports {

	public static final String URL_PROPERTY = "dataDeliveryService.url";
	public static final String DEFAULT_URL = "https://datadelivery.example/dataDelivery";

	public enum OUTPUT_TYPE {
		CSV
	}

	private SequencingReports() {
	}

	/**
	 * The resequencing manifest of the sequencing plate with the given
	 * barcode; the caller closes the stream.
	 */
	public static InputStream getResequencingManifestFor(String sequencerBarcode, OUTPUT_TYPE type) throws IOException {
		// Only the barcode is URL-encoded; the format is the enum name, for example CSV.
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "/resequencingManifest?barcode="
				+ URLEncoder.encode(sequencerBarcode, "UTF-8") + "&format=" + type;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request. Any code other than 200 throws, with the URL in the
		// message.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("no resequencing manifest for barcode " + sequencerBarcode + ": " + url
					+ " answered " + code + " " + connection.getResponseMessage());
		}
		return connection.getInputStream();
	}
}
