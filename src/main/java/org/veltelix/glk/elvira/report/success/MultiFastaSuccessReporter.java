/*
 * Collects, per bin, a FASTA record holding the CLR-trimmed bases of each successful read. report
 * appends each bin's text to a file named prefix.bin.fasta. Failed events are ignored.
 */
package org.veltelix.glk.elvira.report.success;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.veltelix.glk.Basecalls;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GLKUtil;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceRead;

public class MultiFastaSuccessReporter implements SuccessListener{
	
	private ConcurrentHashMap<String, StringBuffer> bufferMap;
	{
		bufferMap = new ConcurrentHashMap<String, StringBuffer>();
	}

	@Override
	public void handleSuccess(SuccessEvent successEvent) {
		if(successEvent.isSuccess()){
			try {
				handleSource(successEvent.getSource(), successEvent.getBin());
			} catch (IOException e) {
				// An IOException is only printed, so that read is skipped and later events are
				// still handled.
				e.printStackTrace();
			}
		}
	}

	private void handleSource(SequenceRead source, String bin) throws IOException{
		createClrFASTAFor(source.getSequence(), bin);
	}

	private void createClrFASTAFor(GlkSequence source,String bin) throws IOException {
		// putIfAbsent followed by get makes concurrent callers for the same bin share one buffer.
		// StringBuffer keeps their appends from interleaving.
		bufferMap.putIfAbsent(bin, new StringBuffer());
		Feature clr = source.getFeaturesByType().get(Feature.Type.CLR);
		Basecalls basecalls = source.getBasesByVersion().get(1);
		String bases = basecalls.getBases();
		// Uses version 1 of the base calls. The CLR feature's end5 is inclusive and end3
		// exclusive, following substring.
		GLKUtil.appendFASTA(bufferMap.get(bin), source.getName(), bases.substring(clr.getEnd5(), clr.getEnd3()));				
	}

	public Map<String, StringBuffer> getBufferMap() {
		return bufferMap;
	}


	@Override
	public void report(String prefix) throws Exception
	{
		for(Map.Entry<String, StringBuffer> entry : getBufferMap().entrySet()) {
			// Opened in append mode, and the buffers are never cleared, so each further report
			// call appends all records again.
			FileOutputStream out = new FileOutputStream(prefix+"."+entry.getKey()+".fasta",true);
			out.write(entry.getValue().toString().getBytes());
			out.close();
		}
	}

}
