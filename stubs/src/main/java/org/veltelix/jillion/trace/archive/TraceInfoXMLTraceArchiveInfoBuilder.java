// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.veltelix.jillion.core.io.IOUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an NCBI TRACEINFO.xml ({@code <trace_volume>} of {@code <trace>} elements, each holding
 * one element per field). Fields under {@code <common_fields>} go into every record unless the
 * record sets them itself. The stream is closed after reading.
 */
public class TraceInfoXMLTraceArchiveInfoBuilder {
    private final DefaultTraceArchiveInfoBuilder delegate;
    private final TraceArchiveRecordIdGenerator idGenerator;
    private final InputStream traceInfoXml;

    public TraceInfoXMLTraceArchiveInfoBuilder(DefaultTraceArchiveInfoBuilder delegate,
            TraceArchiveRecordIdGenerator idGenerator, InputStream traceInfoXml) {
        this.delegate = delegate;
        this.idGenerator = idGenerator;
        this.traceInfoXml = traceInfoXml;
    }

    public TraceArchiveInfo build() throws IOException {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(traceInfoXml);
        } catch (SAXException e) {
            throw new IOException("invalid TRACEINFO xml", e);
        } catch (ParserConfigurationException e) {
            throw new IOException("could not create xml parser", e);
        } finally {
            IOUtil.closeAndIgnoreErrors(traceInfoXml);
        }
        Map<String, String> commonFields = new LinkedHashMap<String, String>();
        NodeList commons = document.getElementsByTagName("common_fields");
        for (int i = 0; i < commons.getLength(); i++) {
            commonFields.putAll(fieldsOf((Element) commons.item(i)));
        }
        NodeList traces = document.getElementsByTagName("trace");
        for (int i = 0; i < traces.getLength(); i++) {
            Map<String, String> fields = new LinkedHashMap<String, String>(commonFields);
            fields.putAll(fieldsOf((Element) traces.item(i)));
            TraceArchiveRecord record = new XmlTraceArchiveRecord(fields);
            delegate.put(idGenerator.generateIdFor(record), record);
        }
        return delegate.build();
    }

    private static Map<String, String> fieldsOf(Element element) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                fields.put(child.getNodeName().toLowerCase(Locale.ENGLISH), child.getTextContent().trim());
            }
        }
        return fields;
    }

    private static final class XmlTraceArchiveRecord implements TraceArchiveRecord {
        private final Map<String, String> fields;

        XmlTraceArchiveRecord(Map<String, String> fields) {
            this.fields = fields;
        }

        @Override
        public String getAttribute(TraceInfoField field) {
            return fields.get(field.getXmlName());
        }

        @Override
        public boolean contains(TraceInfoField field) {
            return fields.containsKey(field.getXmlName());
        }

        @Override
        public String toString() {
            return fields.toString();
        }
    }
}
