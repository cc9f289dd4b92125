/*
 * Collects, per bin, the names of reads grouped by the species code of each read's first
 * sample-type parent extent. report then writes one tab-separated file per bin with one line for
 * each species.
 */
package org.veltelix.glk.elvira.report.success;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.SequenceRead;

public class SequenceToSampleReporter implements SuccessListener{

	ConcurrentHashMap<String, ConcurrentHashMap<String, List<String>>> map;
	private ExtentType sampleType;
	private ExtentAttributeType speciesCodeType;
	
	public SequenceToSampleReporter(ExtentType sampleType, ExtentAttributeType speciesCodeType){
		this.sampleType=sampleType;
		this.speciesCodeType = speciesCodeType;
		map = new ConcurrentHashMap<String, ConcurrentHashMap<String, List<String>>>();
	}
	@Override
	public void handleSuccess(SuccessEvent successEvent) {

		String bin = successEvent.getBin();
		map.putIfAbsent(bin, new ConcurrentHashMap<String, List<String>>());
		// putIfAbsent followed by get makes concurrent events for the same bin share one inner
		// map.
		ConcurrentHashMap<String, List<String>> speciesToSeqMap = map.get(bin);
		
		SequenceRead read = successEvent.getSource();
		Extent sample = read.getExtent().getFirstParentWhoseTypeIs(sampleType);
		
		// The species code is read from the sample extent's attribute of the configured type.
		String speciesCode = sample.getAttribute(speciesCodeType).getValue();
		
		speciesToSeqMap.putIfAbsent(speciesCode, new ArrayList<String>());
		
		speciesToSeqMap.get(speciesCode).add(read.getSequence().getName());
		
	}

	@Override
	public void report(String prefix) throws Exception {
		
		for(Map.Entry<String,  ConcurrentHashMap<String, List<String>>> entry : map.entrySet()){
			
			FileOutputStream out = new FileOutputStream(prefix+"."+entry.getKey()+".species.seq");
			StringBuilder result = new StringBuilder();
			for(Map.Entry<String, List<String>> speciesEntry : entry.getValue().entrySet()){
				result.append(speciesEntry.getKey());
				result.append("\t");
				// Each line holds the species code, a tab, and the names in the order they were
				// added, in bracketed comma-separated form.
				result.append(Arrays.toString(speciesEntry.getValue().toArray()));
				result.append("\n");
			}
			out.write(result.toString().getBytes());
			out.close();
		}
		
		
	}

}
