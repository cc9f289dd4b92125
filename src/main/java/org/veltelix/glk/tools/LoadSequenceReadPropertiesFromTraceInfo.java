/*
 * Copies chosen fields from a trace info XML archive onto sequence read attributes in the
 * database. Each requested attribute name is parsed as a trace info field. load first creates any
 * missing SequenceReadAttributeType, then walks the archive records, finds the sequence by trace
 * name and sets one attribute for each field the record contains. Records whose sequence is not
 * found are printed by name and skipped.
 */
package org.veltelix.glk.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.SequenceReadAttributeType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.archive.DefaultTraceArchiveInfoBuilder;
import org.veltelix.jillion.trace.archive.TraceArchiveInfo;
import org.veltelix.jillion.trace.archive.TraceArchiveRecord;
import org.veltelix.jillion.trace.archive.TraceFileNameArchiveRecordIdGenerator;
import org.veltelix.jillion.trace.archive.TraceInfoField;
import org.veltelix.jillion.trace.archive.TraceInfoXMLTraceArchiveInfoBuilder;

public class LoadSequenceReadPropertiesFromTraceInfo {
	private final HibernateGLKHelper helper;
	private final TraceArchiveInfo traceInfo;
	/**
	 * Maps each attribute name, as given, to its parsed field; the same name is used as the
	 * attribute type name. Duplicate names collapse into one entry.
	 */
	private final Map<String, TraceInfoField> traceInfoMap;
	
	public LoadSequenceReadPropertiesFromTraceInfo(HibernateGLKHelper helper, TraceArchiveInfo traceInfo, String... attributes){
		this.helper=helper;
		this.traceInfo=traceInfo;
		this.traceInfoMap = new HashMap<String, TraceInfoField>();
		for (String attribute : attributes) {
			traceInfoMap.put(attribute, TraceInfoField.parseTraceInfoField(attribute));
		}
	}

	public void load() {
		// Types are created before the bulk transaction, each committed on its own, so the type
		// lookups inside the record loop find them.
		for(String attribute : traceInfoMap.keySet()){
			createSequenceReadAttributeIfNeeded(attribute);
		}
		Session session = helper.getSession();
		
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			int counter=0;
			// The iterator is closed in the finally block below, even when processing fails.
			final StreamingIterator<TraceArchiveRecord> iter = traceInfo.iterator();
			try {
				while(iter.hasNext()){
					TraceArchiveRecord traceArchiveRecord = iter.next();
					String seqName = traceArchiveRecord.getAttribute(TraceInfoField.TRACE_NAME);
					GlkSequence sequence = helper.getSequence(seqName);
					if(sequence==null){
						System.out.println(seqName);
					}else{
						SequenceRead sequenceRead = sequence.getSequenceRead();
						for (Map.Entry<String, TraceInfoField> entry: traceInfoMap.entrySet()) {
							// Looked up once per record and attribute; this relies on the types
							// created at the start of load.
							SequenceReadAttributeType type  = helper.getSequenceReadAttributeType(entry.getKey());
							TraceInfoField field = entry.getValue();
							// A field missing from the record leaves that attribute of the
							// sequence read unchanged.
							if(traceArchiveRecord.contains(field)){
								sequenceRead.setAttribute(type, traceArchiveRecord.getAttribute(field));
							}
						}
						session.save(sequenceRead);
					}
					// Counts every record, whether or not its sequence was found, so a commit
					// happens every 200 records. Clearing the session after each commit detaches
					// the entities loaded so far, so the session does not keep every entity from
					// the run.
					counter++;
					if(counter %200 ==0){
						tx.commit();
						session.clear();
						tx = session.beginTransaction();
					}
				}
			} finally {
				IOUtil.closeAndIgnoreErrors(iter);
			}
			if(tx!=null){
				tx.commit();
			}

		}catch(Exception e){
        	// If the rollback fails, the original exception is printed, and it is still rethrown
        	// below.
        	try{
        		if (tx!=null){
        			tx.rollback();
        		}
        	}catch(RuntimeException rbEx){
        		e.printStackTrace();
        	}
        	
        	throw new RuntimeException(e);
        }
				
	}

	/**
	 * Creates and commits a SequenceReadAttributeType with the given name when the helper finds
	 * none; existing types are left as they are. A failure is rolled back and rethrown as a
	 * RuntimeException, which stops load before any record is read.
	 */
	private void createSequenceReadAttributeIfNeeded(String attribute) {
		SequenceReadAttributeType seqreadAttribute = helper.getSequenceReadAttributeType(attribute);
		if(seqreadAttribute==null){
			Transaction tx = null;
			try {
				tx = helper.getSession().beginTransaction();
				SequenceReadAttributeType type = new SequenceReadAttributeType(attribute);
			    helper.getSession().save(type);
			    tx.commit();
			 }catch(Exception e){
		        	try{
		        		if (tx!=null){
		        			tx.rollback();
		        		}
		        	}catch(RuntimeException rbEx){
		        		e.printStackTrace();
		        	}
		        	
		        	throw new RuntimeException(e);
		      }
		}
		
		
	}

	public static void main(String[] args) throws IOException {
		Options options = new Options();
        // Comma-separated list of attribute names; each one must parse as a trace info field.
        options.addOption(new CommandLineOptionBuilder("attributes", "comma")
				.isRequired(true)
				.build());
        options.addOption(new CommandLineOptionBuilder("file", "trace info xml file to read")
        		.isRequired(true)
        		.build());
        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
        try{
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            
            ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
            File traceInfoFile = new File(commandLine.getOptionValue("file"));
            TraceArchiveInfo traceInfo = new TraceInfoXMLTraceArchiveInfoBuilder(
            		new DefaultTraceArchiveInfoBuilder(),
            		new TraceFileNameArchiveRecordIdGenerator(),
            		 new FileInputStream(traceInfoFile))
            	.build();
            // Names are split on commas with no trimming, so "a, b" yields "a" and " b".
            String[] attributes = commandLine.getOptionValue("attributes").split(",");
			Session s = new CTMElviraGLKSessionBuilder(auth).build();
	        HibernateGLKHelper helper = new HibernateGLKHelper(s);
	        LoadSequenceReadPropertiesFromTraceInfo loader = new LoadSequenceReadPropertiesFromTraceInfo(helper, traceInfo,  attributes);
	        loader.load();
        }catch(ParseException e){
        	HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("LoadSequenceReadProperties -D <db> -file <xml file> [OPTIONS]",
            		options);
           
                System.exit(1);
        }
	}

}
