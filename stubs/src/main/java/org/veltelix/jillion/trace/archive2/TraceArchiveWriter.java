// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.jillion.core.io.IOUtil;

/**
 * Writes an NCBI Trace Archive submission folder: each added trace file is copied into
 * {@code <root>/traces/}, and {@link #close()} writes {@code <root>/TRACEINFO.xml}, a
 * {@code <trace_volume>} with one {@code <trace>} per added trace. A trace's fields are its
 * trace_name and trace_file (relative to the root), the common fields, then the fields the
 * callback puts.
 */
public class TraceArchiveWriter implements Closeable {
    private final File rootDir;
    private final File tracesDir;
    private final Map<TraceInfoField, String> commonAttributes;
    private final TraceArchiveRecordCallback callback;
    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

    public TraceArchiveWriter(File outputRootDir, Map<TraceInfoField, String> commonAttributes,
            TraceArchiveRecordCallback callback) throws IOException {
        this.rootDir = outputRootDir;
        this.tracesDir = new File(outputRootDir, "traces");
        this.commonAttributes = new LinkedHashMap<TraceInfoField, String>(commonAttributes);
        this.callback = callback;
        IOUtil.mkdirs(tracesDir);
    }

    /** Asks the callback for the trace's fields, then copies the trace file into the folder. */
    public void addTrace(String traceName, File traceFile) throws IOException, TraceArchiveRecordDataException {
        TraceArchiveRecordBuilder builder = new TraceArchiveRecordBuilder();
        builder.putAll(commonAttributes);
        callback.addMetaData(traceName, traceFile, builder);

        String relativePath = "traces/" + traceFile.getName();
        InputStream in = new FileInputStream(traceFile);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(rootDir, relativePath));
            IOUtil.copy(in, out);
        } finally {
            IOUtil.closeAndIgnoreErrors(in, out);
        }
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put("trace_name", traceName);
        record.put("trace_file", relativePath);
        for (Map.Entry<TraceInfoField, String> field : builder.getFields().entrySet()) {
            record.put(field.getKey().getXmlName(), field.getValue());
        }
        records.add(record);
    }

    /** Writes TRACEINFO.xml. */
    @Override
    public void close() throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(rootDir, "TRACEINFO.xml")), IOUtil.UTF_8);
        try {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trace_volume>\n");
            for (Map<String, String> record : records) {
                out.write("  <trace>\n");
                for (Map.Entry<String, String> field : record.entrySet()) {
                    out.write("    <" + field.getKey() + ">" + escape(field.getValue()) + "</" + field.getKey() + ">\n");
                }
                out.write("  </trace>\n");
            }
            out.write("</trace_volume>\n");
        } finally {
            out.close();
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Supplies the per-trace fields as each trace is added. */
    public interface TraceArchiveRecordCallback {
        void addMetaData(String traceName, File traceFile, TraceArchiveRecordBuilder builder)
                throws TraceArchiveRecordDataException;
    }

    /** The fields of a trace could not be worked out. */
    public static class TraceArchiveRecordDataException extends Exception {
        private static final long serialVersionUID = 1L;

        public TraceArchiveRecordDataException(String message) {
            super(message);
        }

        public TraceArchiveRecordDataException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
