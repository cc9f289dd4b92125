package org.veltelix.jillion.trace.archive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.archive.DefaultTraceArchiveInfoBuilder;
import org.veltelix.jillion.trace.archive.TraceArchiveRecord;
import org.veltelix.jillion.trace.archive.TraceFileNameArchiveRecordIdGenerator;
import org.veltelix.jillion.trace.archive.TraceInfoXMLTraceArchiveInfoBuilder;
import org.veltelix.jillion.trace.archive2.TraceArchiveWriter.TraceArchiveRecordCallback;
import org.veltelix.jillion.trace.archive2.TraceArchiveWriter.TraceArchiveRecordDataException;

public class TraceArchiveWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void submissionFolderReadsBackWithCommonAndCallbackFields() throws Exception {
        File trace = tmp.newFile("JBA01F.ztr");
        FileWriter w = new FileWriter(trace);
        w.write("trace bytes");
        w.close();
        File root = new File(tmp.getRoot(), "submission");
        TraceArchiveWriter writer = new TraceArchiveWriter(root,
                Collections.singletonMap(TraceInfoField.CENTER_NAME, "JCVI & co"), new TraceArchiveRecordCallback() {
                    @Override
                    public void addMetaData(String traceName, File traceFile, TraceArchiveRecordBuilder builder)
                            throws TraceArchiveRecordDataException {
                        builder.put(TraceInfoField.TRACE_END, traceName.endsWith("F") ? "F" : "R");
                    }
                });
        writer.addTrace("1234F", trace);
        writer.close();

        assertTrue(new File(root, "traces/JBA01F.ztr").isFile());
        StreamingIterator<TraceArchiveRecord> records = new TraceInfoXMLTraceArchiveInfoBuilder(
                new DefaultTraceArchiveInfoBuilder(), new TraceFileNameArchiveRecordIdGenerator(),
                new FileInputStream(new File(root, "TRACEINFO.xml"))).build().iterator();
        TraceArchiveRecord record = records.next();
        assertEquals("1234F", record.getAttribute(org.veltelix.jillion.trace.archive.TraceInfoField.TRACE_NAME));
        assertEquals("JCVI & co", record.getAttribute(org.veltelix.jillion.trace.archive.TraceInfoField.CENTER_NAME));
        assertEquals("F", record.getAttribute(org.veltelix.jillion.trace.archive.TraceInfoField.TRACE_END));
        assertEquals("traces/JBA01F.ztr", record.getAttribute(org.veltelix.jillion.trace.archive.TraceInfoField.TRACE_FILE));
        assertEquals(false, records.hasNext());
    }
}
