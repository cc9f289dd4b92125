/*
 * Finds consensus regions in a contig where many reads disagree on how many bases sit at columns
 * the consensus gaps. Each read's difference positions are mapped onto consensus coordinates, and
 * only the columns where the consensus holds a gap are kept. These columns are merged into runs,
 * and runs shorter than the minimum length are dropped. For each remaining run, the fraction of
 * fully covering reads whose ungapped length there differs from the consensus is computed. Runs
 * above the threshold are reported in ungapped consensus coordinates, merged. main runs the
 * detector over every contig of one ace file and prints the ranges.
 */
package org.veltelix.elvira.viral.nextgen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.AssemblyUtil;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceFileContigDataStore;
import org.veltelix.jillion.assembly.ace.AceFileDataStoreBuilder;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.assembly.util.coverage.CoverageMapFactory;
import org.veltelix.jillion.assembly.util.coverage.CoverageMapUtil;
import org.veltelix.jillion.assembly.util.coverage.CoverageRegion;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Ranges;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

public class IndelDetector2 {
	/**
	 * A fraction, not a percent: 0.05 means 5 percent, and a candidate must exceed it strictly.
	 */
	private final float percentIndelThreshold;
	/**
	 * Minimum run length, counted in gapped consensus columns.
	 */
	private final int minlength;
	public IndelDetector2(float percentSNP, int minlength) {
		this.percentIndelThreshold = percentSNP;
		this.minlength=minlength;
	}
	/**
	 * Returns merged ungapped consensus ranges, or an empty list when no candidate passes both the
	 * length and the percentage tests.
	 */
	public <R extends AssembledRead, C extends Contig<R>> List<Range> findIndelErrors(C contig){
		
		List<Range> allSnpRanges = new ArrayList<Range>();
		
		NucleotideSequence consensus = contig.getConsensusSequence();
		StreamingIterator<R> iter =null;
		try{
			iter = contig.getReadIterator();
			while(iter.hasNext()){
				R read = iter.next();
				List<Range> snpRanges = new ArrayList<Range>();
				for(Map.Entry<Integer, Nucleotide> snp : read.getNucleotideSequence().getDifferenceMap().entrySet()){
					int snpOffset = snp.getKey();
					// The difference map's key is an offset into the read's gapped sequence;
					// adding the read's gapped start converts it to a consensus column, e.g. a
					// read starting at 100 with a difference at 5 gives column 105.
					long consensusOffset = snpOffset + read.getGappedStartOffset();
					snpRanges.add(Range.of(consensusOffset));
					
				}				
				// Each read's positions are merged first, and then all reads' ranges are merged
				// together below, so overlapping differences from many reads become one span.
				allSnpRanges.addAll(Ranges.merge(snpRanges));
			}
		}finally{
			IOUtil.closeAndIgnoreErrors(iter);
		}
		
		List<Range> gapSnps = new ArrayList<Range>();	
		for(Range snp : Ranges.merge(allSnpRanges)){
			final long begin = snp.getBegin();
			long end = snp.getEnd();
			for(long i=begin; i<=end; i++){
				// Only columns where the consensus itself has a gap are kept; differences at base
				// columns are not indel candidates here.
				if(consensus.get((int)i).isGap()){
					gapSnps.add(Range.of(i));
				}
			}
		}
		
		// Adjacent gap columns join into runs, so a four-column consensus gap forms one candidate
		// of length 4.
		List<Range> candidateRanges = Ranges.merge(gapSnps);
		
		// Built once per contig and reused to find the reads that overlap each candidate.
		CoverageMap<R> readCoverageMap = CoverageMapFactory.createGappedCoverageMapFromContig(contig);
		List<Range> indels = new ArrayList<Range>();	
		for(Range mergedGappedCandidate : candidateRanges){
			
			// e.g. with minlength 4, a run of 3 gap columns is skipped.
			if(mergedGappedCandidate.getLength()<minlength){
				continue;
			}
			
			float percentIndel = computeIndelPercentage(contig, consensus, readCoverageMap,
					mergedGappedCandidate);
			
			// e.g. 1 different read out of 20 gives 0.05, which does not pass a threshold of 0.05.
			if(percentIndel>percentIndelThreshold){
				Range ungappedCandidateRange = AssemblyUtil.toUngappedRange(consensus, mergedGappedCandidate);
				indels.add(ungappedCandidateRange);
			}
		}
		
		// Merged again, since gapped candidates that differ only by the gaps between them can map
		// to touching ungapped ranges.
		return Ranges.merge(indels);
	}
	
	private <R extends AssembledRead, C extends Contig<R>> float computeIndelPercentage(C contig,
			NucleotideSequence consensus,
			CoverageMap<R> readCoverageMap, Range candidateRange) {
		// Read ids come from every coverage region that intersects the candidate, and the set
		// removes reads seen in several regions.
		Set<String> readIds = getReadIdsFrom(readCoverageMap,
				candidateRange);
		
		// The consensus slice is ungapped; over a run made only of gap columns, it has length 0.
		NucleotideSequence ungappedConsensusBases = new NucleotideSequenceBuilder(consensus)
									.trim(candidateRange)
									.ungap()
									.build();
		int numMatch=0;
		int numDifferent=0;
		for(String readId : readIds){
			R read = contig.getRead(readId);
			// Reads that cover only part of the candidate are not counted toward either total.
			if(candidateRange.isSubRangeOf(read.asRange())){
				// Shifted into the read's own gapped coordinates so that the trim cuts the
				// matching columns of the read.
				Range adjustedSnpRange = new Range.Builder(candidateRange)
													.shift(-read.getGappedStartOffset())
													.build();
				NucleotideSequence ungappedReadSnpBases = new NucleotideSequenceBuilder(read.getNucleotideSequence())
										.trim(adjustedSnpRange)
										.ungap()
										.build();
				// e.g. the consensus has 0 bases over a 4-column gap run while a read has 4 bases
				// there, so that read counts as different.
				if(ungappedConsensusBases.getLength()!= ungappedReadSnpBases.getLength()){
					//different gap length
					numDifferent++;
				}else{
					numMatch++;
				}
			}
			
		}

		// If no read fully spans the candidate, total is 0 and the result is NaN, which fails the
		// comparison in findIndelErrors, so the candidate is not reported.
		float total =numMatch+numDifferent;
		return (float)numDifferent/total;
	}
	
	private <R extends AssembledRead> Set<String> getReadIdsFrom(
			CoverageMap<R> readCoverageMap, Range mergedGappedCandidate) {
		Set<String> readIds = new HashSet<String>();
		for(CoverageRegion<R> region : CoverageMapUtil.getRegionsWhichIntersect(readCoverageMap, mergedGappedCandidate)){
			for(R read : region){
				readIds.add(read.getId());
			}
		}
		return readIds;
	}
	public static void main(String[] args) throws IOException, DataStoreException {
		File ace = new File("/usr/local/projects/VHTNGS/sample_data_new/hadv/HADV/37075/mapping/consed_with_sanger/edit_dir/hadv_HADV_37075.ace.2");
		// The hint is passed to the ace datastore builder before the contigs are iterated one at a
		// time.
		AceFileContigDataStore dataStore = new AceFileDataStoreBuilder(ace)
															.hint(DataStoreProviderHint.OPTIMIZE_RANDOM_ACCESS_MEMORY)
															.build();
		// Uses a 0.05 threshold and a minimum length of 4.
		IndelDetector2 detector = new IndelDetector2(.05F, 4);
		StreamingIterator<AceContig> iter = dataStore.iterator();
		try{
			while(iter.hasNext()){
				AceContig contig = iter.next();
				
				List<Range> indelRanges = detector.findIndelErrors(contig);
				
				System.out.println(contig.getId());
				System.out.println("\tindelRanges size = " + indelRanges.size());
				for(Range r : indelRanges){
					// Ranges are printed in residue-based coordinates.
					System.out.println("\t" + r.toString(Range.CoordinateSystem.RESIDUE_BASED));
				}
			}
		}finally{
			IOUtil.closeAndIgnoreErrors(iter);
		}
	}

}
