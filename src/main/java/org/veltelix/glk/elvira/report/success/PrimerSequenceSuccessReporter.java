/*
 * Tallies read successes per bin and per representative trim sequence, which is chosen from each
 * read's cloning system and direction. It also records the species code of each read's sample.
 * report writes one prefix.bin.primerSequences file per bin. Each file has one line per cloning
 * system seen in any bin: the forward trim sequence's columns, a tab, then the reverse one's.
 */
package org.veltelix.glk.elvira.report.success;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.Success;

public class PrimerSequenceSuccessReporter implements SuccessListener{
	private static final String TAB = "\t";
	/**
	 * Maps bin to trim sequence to that trim sequence's tally within the bin.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<TrimSequence, FailedSamplesSuccess>> map;
	{
		map = new ConcurrentHashMap<String, ConcurrentHashMap<TrimSequence,FailedSamplesSuccess>>();		
	}
	/**
	 * Shared by all bins, so report writes a line for every cloning system, including ones that
	 * never appeared in the bin being written.
	 */
	private Set<CloningSystem> cloningSystems =Collections.newSetFromMap(new ConcurrentHashMap<CloningSystem, Boolean>());

	private ExtentType sampleType;
	private ExtentAttributeType speciesCodeType;

	/**
	 * Success and failure count plus the species-code lists for one trim sequence in one bin.
	 */
	private static class FailedSamplesSuccess{
		private Success success;
		private List<String> failedSamples;
		private List<String> passedSamples;
		private ExtentType sampleType;
		private ExtentAttributeType speciesCodeType;
		{
			success = new DefaultSuccess();
			failedSamples = new ArrayList<String>();
			passedSamples = new ArrayList<String>();
		}

		FailedSamplesSuccess(ExtentType sampleType,ExtentAttributeType speciesCodeType) {
			this.sampleType = sampleType;
			this.speciesCodeType =speciesCodeType;
		}

		/**
		 * Synchronized so that concurrent events for the same trim sequence do not interleave
		 * updates to the counter and the two ArrayLists. A read whose extent has no ancestor of
		 * sampleType is rejected, and a missing species code is recorded as " ? ".
		 */
		public synchronized void handleSuccess(boolean isSuccess, SequenceRead read){
			Extent sample = read.getExtent().getFirstParentWhoseTypeIs(sampleType);
			if(sample ==null){
				throw new IllegalArgumentException("read" +read + "does not have a sample!");
			}
			ExtentAttribute speciesCode = sample.getAttribute(speciesCodeType);
			String name = " ? ";
			if(speciesCode!=null){
				name = speciesCode.getValue();
			}
			if(!isSuccess){
				success.addFailure();
				failedSamples.add(name);
			}else{
				success.addSuccess();
				passedSamples.add(name);
			}
		}
		public void handleSuccess(SuccessEvent successEvent) {
			handleSuccess(successEvent.isSuccess(), successEvent.getSource());		
		}

		/**
		 * Returns the internal list itself, as do the other getters.
		 */
		public List<String> getFailedSamples() {
			return failedSamples;
		}

		public Success getSuccess() {
			return success;
		}

		public List<String> getPassedSamples() {
			return passedSamples;
		}

	}


	
	public PrimerSequenceSuccessReporter(ExtentType sampleType,ExtentAttributeType speciesCodeType) {
		this.sampleType = sampleType;
		this.speciesCodeType = speciesCodeType;
	}

	@Override
	public void handleSuccess(SuccessEvent successEvent) {
		Object source = successEvent.getSource();
		// putIfAbsent then get makes concurrent events for the same bin share one inner map. It
		// runs before the type check, so a bin is created and later written even when its source
		// is not a SequenceRead.
		map.putIfAbsent(successEvent.getBin(), new ConcurrentHashMap<TrimSequence, FailedSamplesSuccess>());
		ConcurrentHashMap<TrimSequence, FailedSamplesSuccess> binMap = map.get(successEvent.getBin());
		if(source instanceof SequenceRead){
			SequenceRead sequenceRead = (SequenceRead)source;
			CloningSystem cloningSystem = sequenceRead.getExtent().getLibrary().getCloningSystem();
			cloningSystems.add(cloningSystem);
			// The forward and reverse directions of one cloning system give two keys, which report
			// later looks up with FORWARD and REVERSE.
			TrimSequence trimSeq = cloningSystem.getRepresentativeTrimSequence(sequenceRead.getDirection());
			binMap.putIfAbsent(trimSeq, new FailedSamplesSuccess(sampleType,speciesCodeType));
			binMap.get(trimSeq).handleSuccess(successEvent);

		}

	}

	@Override
	public void report(String prefix) throws Exception {
		for(Map.Entry<String, ConcurrentHashMap<TrimSequence, FailedSamplesSuccess>> entry : map.entrySet()) {
			// Not opened in append mode, so an existing file with this name is replaced.
			FileOutputStream out = new FileOutputStream(prefix+"."+entry.getKey()+".primerSequences");
			StringBuilder result = new StringBuilder();
			ConcurrentHashMap<TrimSequence, FailedSamplesSuccess> trimSeqMap = entry.getValue();
			for(CloningSystem cloningSystem : cloningSystems){
				writeTrimSequence(result, trimSeqMap, cloningSystem.getRepresentativeTrimSequence(SequenceDirection.FORWARD));
				result.append(TAB);
				writeTrimSequence(result, trimSeqMap, cloningSystem.getRepresentativeTrimSequence(SequenceDirection.REVERSE));
				// Each line is name, sequence, success and a failed-sample list, then the same
				// five columns for the reverse trim sequence. For example: F1, ACGT, the success
				// value, [A], [B, C], a tab, then the reverse columns.
				result.append("\n");
			}
			out.write(result.toString().getBytes());
			out.close();
		}


	}

	private void writeTrimSequence(StringBuilder result,
			ConcurrentHashMap<TrimSequence, FailedSamplesSuccess> trimSeqMap, TrimSequence trimSequence) {
		// Null when no read in this bin used that trim sequence. Nothing is written then, leaving
		// only the separating tab on the line.
		FailedSamplesSuccess sampleSuccess = trimSeqMap.get(trimSequence);
		if(sampleSuccess!=null){
			result.append(trimSequence.getName());
			result.append(TAB);
			result.append(trimSequence.getSequence());
			result.append(TAB);
			// Appended through the success object's toString.
			result.append(sampleSuccess.getSuccess());
			result.append(TAB);
			result.append(Arrays.toString(sampleSuccess.getFailedSamples().toArray()));
			result.append(TAB);
			result.append(Arrays.toString(sampleSuccess.getPassedSamples().toArray()));
		}
	}
}
