/*
 * Reads the whole POST body as a UTF-8 URL-encoded form and checks only that an Authorization
 * header starts with Basic. It answers 400 unless fileType is ZTR, returnFormat is ZIP and
 * requestType is one of the two known kinds. It walks each subfolder of the served folder, taking
 * a file's sequence name as the text before its last underscore and matching it against the
 * comma-split ids. The matching files are zipped in memory, each entry named by the file name
 * alone, so the response can carry its exact length.
 */
package standin.tracefiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the lab's trace file service, an HTTP server on loopback
 * that serves trace files from a folder laid out as
 * {@code <folder>/<sequencer plate id>/<sequence name>_<trace file id>.ztr}.
 * It answers the POST that
 * {@code org.veltelix.commonx.io.fileServer.traceFileServer.JcviTraceFileServer}
 * sends (form fields {@code requestType}, {@code fileType}, {@code returnFormat},
 * {@code ids}), on any path, with a zip of the asked-for files:
 * SEQUENCER_PLATE_ID gives every file in the plates' folders, SEQ_NAME every
 * file whose sequence name is listed. A request without HTTP Basic
 * authorization gets 401.
 * <p>
 * Start it with {@code java standin.tracefiles.TraceFileServiceStandIn <folder> <port>};
 * a run selects it with
 * {@code -DtraceFileService.url=http://127.0.0.1:<port>/trace-service/secure}.
 */
public class TraceFileServiceStandIn {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.printf("trace file service stand-in at http://127.0.0.1:%d/trace-service/secure serving %s%n",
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
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        Map<String, String> form = readForm(exchange.getRequestBody());
        String requestType = form.get("requestType");
        List<String> ids = Arrays.asList(form.containsKey("ids") ? form.get("ids").split(",") : new String[0]);
        if (!"ZTR".equals(form.get("fileType")) || !"ZIP".equals(form.get("returnFormat"))
                || !("SEQUENCER_PLATE_ID".equals(requestType) || "SEQ_NAME".equals(requestType))) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] plates = folder.listFiles();
        if (plates != null) {
            for (File plate : plates) {
                File[] traces = plate.listFiles();
                if (traces == null) {
                    continue;
                }
                for (File trace : traces) {
                    String name = trace.getName();
                    int underscore = name.lastIndexOf('_');
                    boolean wanted = "SEQUENCER_PLATE_ID".equals(requestType)
                            ? ids.contains(plate.getName())
                            : underscore > 0 && ids.contains(name.substring(0, underscore));
                    if (wanted) {
                        zip.putNextEntry(new ZipEntry(name));
                        zip.write(Files.readAllBytes(trace.toPath()));
                        zip.closeEntry();
                    }
                }
            }
        }
        zip.close();
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        OutputStream out = exchange.getResponseBody();
        out.write(bytes.toByteArray());
        out.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
