/*
 * Submits one grid job per sample mapping file, each running an external executable that writes
 * into a per-sample folder under a shared output root. It also holds static helpers that reduce
 * sorted chi-square values to a threshold by repeatedly merging neighbouring ranges. In main, each
 * job's completion hook reports cancellation, failure or success, and a failed exit shuts down the
 * shared executor. The clustering helpers work on ClusterRange values and expect their input
 * already sorted by begin and then end.
 */
package org.veltelix.assembly;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobInfo;
import org.veltelix.common.command.Command;
import org.veltelix.common.command.grid.GridJob;
import org.veltelix.common.command.grid.GridJobBuilder;
import org.veltelix.common.command.grid.GridJobBuilders;
import org.veltelix.common.command.grid.GridJobExecutorService;
import org.veltelix.common.command.grid.GridUtils;
import org.veltelix.common.command.grid.PostExecutionHook;
import org.veltelix.common.command.grid.SimpleGridJob;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.PeekableIterator;

public class CreateMDVEROHistogram {

	public static void main(String[] args) throws IOException,DrmaaException, InterruptedException {
		// The sample id is read from a fixed position in each path, so moving this root deeper or
		// shallower changes which folder name becomes the id.
		File mdveroDir = new File("/local/ifs_projects/VHTNGS/sample_data_new/gcv/MDVERO/");
		List<File> casFiles = Arrays.asList(
				new File(mdveroDir, "35131/mapping/gcv_MDVERO_35131_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35591/mapping/gcv_MDVERO_35591_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35129/mapping/gcv_MDVERO_35129_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35584/mapping/gcv_MDVERO_35584_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35590/mapping/gcv_MDVERO_35590_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35136/mapping/gcv_MDVERO_35136_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35137/mapping/gcv_MDVERO_35137_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35585/mapping/gcv_MDVERO_35585_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35587/mapping/gcv_MDVERO_35587_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35597/mapping/gcv_MDVERO_35597_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35143/mapping/gcv_MDVERO_35143_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35135/mapping/gcv_MDVERO_35135_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35142/mapping/gcv_MDVERO_35142_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35596/mapping/gcv_MDVERO_35596_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35594/mapping/gcv_MDVERO_35594_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35144/mapping/gcv_MDVERO_35144_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35601/mapping/gcv_MDVERO_35601_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35141/mapping/gcv_MDVERO_35141_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35595/mapping/gcv_MDVERO_35595_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35138/mapping/gcv_MDVERO_35138_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35603/mapping/gcv_MDVERO_35603_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35602/mapping/gcv_MDVERO_35602_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35588/mapping/gcv_MDVERO_35588_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35132/mapping/gcv_MDVERO_35132_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35140/mapping/gcv_MDVERO_35140_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35600/mapping/gcv_MDVERO_35600_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35589/mapping/gcv_MDVERO_35589_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35599/mapping/gcv_MDVERO_35599_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35145/mapping/gcv_MDVERO_35145_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35134/mapping/gcv_MDVERO_35134_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35592/mapping/gcv_MDVERO_35592_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35593/mapping/gcv_MDVERO_35593_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35133/mapping/gcv_MDVERO_35133_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35139/mapping/gcv_MDVERO_35139_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35586/mapping/gcv_MDVERO_35586_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35128/mapping/gcv_MDVERO_35128_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35130/mapping/gcv_MDVERO_35130_bwa_solexa_only_gb_refs.cas"),
				new File(mdveroDir, "35598/mapping/gcv_MDVERO_35598_bwa_solexa_only_gb_refs.cas"));
		
		// Each sample gets a subfolder named by its id here, and this folder is also each job's
		// working directory.
		File masterOutputFile = new File("/usr/local/scratch/jdoe/MDVERO_2013");
		File workerExe = new File("/local/devel/VIRIFX/users/jdoe/eclipseWorkspace/ElviraDeployment/trunk/software/bin/FindFilteredIlluminaVariants");
		GridJobExecutorService gridExec = new GridJobExecutorService("mdvero", 20);
		List<SimpleGridJob> jobs = new ArrayList<SimpleGridJob>();
		for(File casFile : casFiles){
			System.out.println(casFile.getAbsolutePath());
			//the sample id is the directory name right below the MDVERO directory
			String[] split = casFile.getPath().split("/");
			// Splitting the absolute path on "/" gives an empty first element, so for
			// ".../MDVERO/35131/mapping/x.cas" the parts run "", local, ifs_projects, VHTNGS,
			// sample_data_new, gcv, MDVERO, 35131 and index 7 is "35131".
			final String sampleId=  split[7];
			File outputDir = new File(masterOutputFile, sampleId);
			Command command = new Command(workerExe);
			command.setOption("-cas", casFile.getAbsolutePath());
			command.setOption("-o", outputDir.getAbsolutePath());
			command.setOption("-prefix", sampleId);
			GridJobBuilder<SimpleGridJob> job = GridJobBuilders.createSimpleGridJobBuilder(GridUtils.getGlobalSession(), command, "810007");
			// The hook returns 1 at the first cancelled or failed entry and skips the remaining
			// entries; it returns 0 only when every entry got past both checks.
			job.postExecutionHook(new PostExecutionHook() {
				
				@Override
				public int execute(Map<String, JobInfo> jobInfoMap)
						throws Exception {
					for(Map.Entry<String,JobInfo> entry : jobInfoMap.entrySet()){
						JobInfo info =entry.getValue();
						if(info.hasSignaled()){
							System.err.printf("grid job %s for sample id %s was cancelled%n",entry.getKey(), sampleId);
							return 1;
						}
						// A job that neither signalled nor exited is still reported as finished
						// below.
						if(info.hasExited()){
							if(info.getExitStatus() !=0){
								System.err.printf("grid job %s for sample id %s FAILED%n",entry.getKey(), sampleId);
								// Stopping the shared executor here means one failed sample also
								// halts the samples still queued or running.
								gridExec.shutdownNow();
								return 1;
							}
						}
						System.out.printf("grid job %s for sample id  %s finished%n",entry.getKey(), sampleId);
					}
					return 0;
				}
			});
			job.setWorkingDirectory(masterOutputFile);
			job.setMemory(16,GridJob.MemoryUnit.GB);
			jobs.add(job.build());
		}
		// Each job's ExecutionException is printed and the loop goes on, so main still waits on
		// every remaining future before shutting down.
		for(Future<?> future : gridExec.invokeAll(jobs)){
			try {
				future.get();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		
		gridExec.shutdown();
	}
	
	
	/**
	 * Each analysis becomes a zero-width range at its chi-square value; the set drops repeated
	 * values, and sorting by begin gives createClusters the order it requires.
	 */
	private static List<ClusterRange> createClusterRanges(List<CompareVariantsByDirection.VariantAnalysis> analysis) {
		Set<ClusterRange> uniqueValues = new HashSet<ClusterRange>();
		for(CompareVariantsByDirection.VariantAnalysis va : analysis){
			uniqueValues.add(new ClusterRange(va.getChiSquareValue(), va.getChiSquareValue()));
		}
		List<ClusterRange> sorted = new ArrayList<ClusterRange>(uniqueValues);
		Collections.sort(sorted);
		return sorted;
	}


	/**
	 * A copy is clustered, so the caller's list is left untouched; lists of two or fewer skip the
	 * loop and are read as given.
	 */
	static double determineThreshold(List<ClusterRange> sortedAnalysis) {
		List<ClusterRange> currentClusters = new ArrayList<ClusterRange>(sortedAnalysis);
		if(sortedAnalysis.size()>2){
			// Each pass merges neighbours, so the loop repeats until at most two clusters remain.
			do{
				currentClusters = createClusters(currentClusters);			
			}while(currentClusters.size()>2);
		}
		if(currentClusters.isEmpty()){
			return 0D;
		}
		// The threshold is the upper end of the lowest cluster; an empty list yields 0.
		return currentClusters.get(0).end;
	}
	/**
	 * One pass over sorted ranges that joins each range to the side with the smaller gap. For
	 * values 1, 2, 10, 11 the first cluster runs up to 2, then 10 closes it because its gap to 11
	 * (1) is smaller than its gap back to 2 (8), giving [0,2] and [10,11].
	 */
	static List<ClusterRange> createClusters(List<ClusterRange> sortedAnalysis) {
		
		List<ClusterRange> clusters = new ArrayList<ClusterRange>();
		if(sortedAnalysis.isEmpty()){
			return clusters;
		}
		if(sortedAnalysis.size()==1){
			clusters.add(sortedAnalysis.get(0));
			return clusters;
		}
		PeekableIterator<ClusterRange> peekableIterator = IteratorUtil.createPeekableIterator(sortedAnalysis.iterator());
		if(!peekableIterator.hasNext()){
			return clusters;
		}
		ClusterRange prev = peekableIterator.next();
		// The first cluster always starts at 0 rather than at the first range's begin, so every
		// first cluster, and the threshold read from it, reaches down to 0.
		double currentClusterStart = 0;
		double currentClusterEnd = prev.end;
		while(peekableIterator.hasNext()){
			ClusterRange current = peekableIterator.next();
			// The gap is measured from the end of the cluster built so far, not from the previous
			// single range.
			double prevDelta = current.begin - currentClusterEnd;
			//special case if the last item isn't part of a cluster
			//be sure to add it
			if(!peekableIterator.hasNext()){
				currentClusterEnd = current.end;
				clusters.add(new ClusterRange(currentClusterStart, currentClusterEnd));
				continue;
			}
			ClusterRange next = peekableIterator.peek();
			double nextDelta = next.begin - current.end;
			// A smaller gap to the right means current sits closer to what follows, so the open
			// cluster is closed and current starts a new one.
			if(nextDelta < prevDelta){
				//end of cluster
				clusters.add(new ClusterRange(currentClusterStart, currentClusterEnd));
				currentClusterStart = current.begin;				
			}
			currentClusterEnd = current.end;
		}
		return clusters;
	}
	
	 /**
	  * Ordering and equality both use begin and then end, so sorting, the duplicate set in
	  * createClusterRanges and equals all treat the same pairs as the same value.
	  */
	 public static final class ClusterRange implements Comparable<ClusterRange>{
		 private final double begin;
		 private final double end;

		public ClusterRange(double begin, double end) {
			this.begin = begin;
			this.end = end;
		}

		/**
		 * Double.compare orders NaN after every other value and places -0.0 before 0.0, which
		 * matches the bit-based equals below.
		 */
		@Override
		public int compareTo(ClusterRange o) {
			int cmp = Double.compare(this.begin, o.begin);
			if(cmp !=0){
				return cmp;
			}
			return Double.compare(this.end, o.end);
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ClusterRange [begin=");
			builder.append(begin);
			builder.append(", end=");
			builder.append(end);
			builder.append("]");
			return builder.toString();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			long temp;
			temp = Double.doubleToLongBits(begin);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(end);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			return result;
		}

		/**
		 * Comparing raw bits makes NaN equal to itself and keeps 0.0 and -0.0 apart, agreeing with
		 * hashCode and compareTo.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof ClusterRange)) {
				return false;
			}
			ClusterRange other = (ClusterRange) obj;
			if (Double.doubleToLongBits(begin) != Double
					.doubleToLongBits(other.begin)) {
				return false;
			}
			if (Double.doubleToLongBits(end) != Double
					.doubleToLongBits(other.end)) {
				return false;
			}
			return true;
		}
	
	 }
}
