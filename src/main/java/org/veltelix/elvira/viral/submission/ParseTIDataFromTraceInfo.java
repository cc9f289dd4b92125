/*
 * Reads a trace info XML file into a trace archive and writes one tab-separated line per record:
 * trace id, trace name, template id, direction code, mate trace id and mate name. The input and
 * output locations are fixed inside main. Records stream from the archive's iterator straight to
 * the writer.
 */
package org.veltelix.elvira.viral.submission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.archive.DefaultTraceArchiveInfoBuilder;
import org.veltelix.jillion.trace.archive.NameTagTraceArchiveRecordIdGenerator;
import org.veltelix.jillion.trace.archive.TraceArchiveInfo;
import org.veltelix.jillion.trace.archive.TraceArchiveRecord;
import org.veltelix.jillion.trace.archive.TraceInfoField;
import org.veltelix.jillion.trace.archive.TraceInfoXMLTraceArchiveInfoBuilder;

public class ParseTIDataFromTraceInfo {

	public static void main(String[] args) throws FileNotFoundException, IOException, DataStoreException {
		
		File traceInfoXml = new File("/home/jdoe/for_vhtngs/for_bam_submissions/NIGSP_MALB_00001/2012_07_12_18h02m58s/TRACEINFO.xml");
		
		// build parses the XML stream, and each record gets its id from the name-tag id generator.
		TraceArchiveInfo traceInfo = new TraceInfoXMLTraceArchiveInfoBuilder(
				new DefaultTraceArchiveInfoBuilder(), new NameTagTraceArchiveRecordIdGenerator(), new FileInputStream(traceInfoXml)).build();
		
		StreamingIterator<TraceArchiveRecord> iter=traceInfo.iterator();
		
		PrintWriter writer=new PrintWriter("/usr/local/scratch/asmith/NIGSP_MALB_00001.traceinfo.matemap.csv");
		
		// The header starts with # and names the six columns in the same order as each record line
		// written below.
		writer.println("#ti\ttrace_name\ttemplate\tdirection\tmate_ti\tmate_name");
		
		while(iter.hasNext()){
			
			TraceArchiveRecord record=iter.next();
			String ti=record.getAttribute(TraceInfoField.TI);
			String traceName=record.getAttribute(TraceInfoField.TRACE_NAME);
			String templateId=record.getAttribute(TraceInfoField.TEMPLATE_ID);
			String mateTi=record.getAttribute(TraceInfoField.MATE_TI);
			// A missing mate field is written as the literal NULL, so it never shows as null. A
			// missing ti, trace name or template id goes through string concatenation and prints
			// as null.
			if(mateTi ==null){
				mateTi="NULL";
			}
			String mateName=record.getAttribute(TraceInfoField.MATE_NAME);
			if( mateName ==null){
				mateName="NULL";
			}
			// The trace end attribute is converted to a Direction, and the line holds only its
			// code.
			Direction dir=Direction.parseSequenceDirection(record.getAttribute(TraceInfoField.TRACE_END));
			
			writer.println(ti +"\t" +
						   traceName +"\t" +
						   templateId +"\t" +
						   dir.getCode() +"\t" +
						   mateTi +"\t" +
						   mateName);
		}
		// Closing flushes the buffered lines to the output file.
		writer.close();
	}

}
