/*
 * Answers each request on a loopback server by splitting the raw query into URL-decoded name/value
 * pairs, where a later duplicate name wins and a pair without a name or '=' is dropped, then sends
 * the manifest's bytes with their exact length, or a 404 with no body; each exchange is closed
 * after serving, even when serving throws.
 */
package standin.datadelivery;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the lab's data-delivery service, an HTTP server on loopback
 * that serves resequencing manifests from a folder: the GET
 * {@code <any path>/resequencingManifest?barcode=<barcode>&format=CSV} that
 * {@code org.veltelix.commonx.jlims.dataDelivery.SequencingReports} sends is
 * answered with the file {@code <folder>/<barcode>.csv} as it is, or 404 if
 * there is none.
 * <p>
 * Start it with {@code java standin.datadelivery.DataDeliveryServiceStandIn <folder> <port>};
 * a run selects it with
 * {@code -DdataDeliveryService.url=http://127.0.0.1:<port>/dataDelivery}.
 */
public class DataDeliveryServiceStandIn {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.printf("data-delivery service stand-in at http://127.0.0.1:%d/dataDelivery serving %s%n",
                server.getAddress().getPort(), args[0]);
    }

    /**
     * Starts serving the folder on the given loopback port (0 for any free
     * port); stop it with {@code server.stop(0)}.
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(folder, exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String barcode = query.get("barcode");
        File manifest = barcode == null ? null : new File(folder, barcode + ".csv");
        if (!exchange.getRequestURI().getPath().endsWith("/resequencingManifest")
                || !"CSV".equals(query.get("format")) || manifest == null || !manifest.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(manifest.toPath());
        exchange.getResponseHeaders().set("Content-Type", "text/csv");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
