package org.veltelix.glk.elvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.veltelix.glk.Feature;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.Success;
import org.veltelix.glk.elvira.report.WellSuccess;

/**
 * Sequencing tallies for one well, split into forward and reverse. The well tally counts both
 * directions. Every success also records its CLR and CLV features.
 */
public class PrimerSuccess {

	private final WellSuccess wellSuccess;
	private final Success forwardSuccess;
	private final Success reverseSuccess;

	private final List<Feature> forwardCLRs;
	private final List<Feature> forwardCLVs;

	private final List<Feature> reverseCLRs;
	private final List<Feature> reverseCLVs;

	/**
	 * Only Builder calls this. The lists and tallies are the builder's own objects and are not
	 * copied.
	 */
	private PrimerSuccess(WellSuccess wellSuccess, Success forwardSuccess,
			Success reverseSuccess, List<Feature> forwardCLRs,
			List<Feature> forwardCLVs, List<Feature> reverseCLRs,
			List<Feature> reverseCLVs) {
		this.wellSuccess = wellSuccess;
		this.forwardSuccess = forwardSuccess;
		this.reverseSuccess = reverseSuccess;
		this.forwardCLRs = forwardCLRs;
		this.forwardCLVs = forwardCLVs;
		this.reverseCLRs = reverseCLRs;
		this.reverseCLVs = reverseCLVs;

	}

	public WellSuccess getWellSuccess() {
		return wellSuccess;
	}

	public Success getForwardSuccess() {
		return forwardSuccess;
	}

	public Success getReverseSuccess() {
		return reverseSuccess;
	}

	/**
	 * Produces one tab-separated row: well name and cloning system name (only when a well is set),
	 * then the forward, reverse and well tallies in that order.
	 */
	@Override
	public String toString() {
		String DELIM = "\t";
		StringBuilder result = new StringBuilder();

		Well well = wellSuccess.getWell();
		if (well != null) {
			result.append(well.getName());
			result.append(DELIM);
			result.append(well.getCloningSystem().getName());
			result.append(DELIM);
		}

		appendSuccessRate(DELIM, result, forwardSuccess);
		appendSuccessRate(DELIM, result, reverseSuccess);
		appendSuccessRate(DELIM, result, wellSuccess);
		return result.toString();
	}

	/**
	 * Each tally writes the rate as a percentage (0.75 becomes 75.0), the success count, the
	 * attempt count and the average quality. The doubled delimiter at the end leaves an empty
	 * column between groups.
	 */
	private void appendSuccessRate(String DELIM, StringBuilder result,
			Success success) {
		result.append(success.getSuccessRate() * 100);
		result.append(DELIM);
		result.append(success.getSuccessCount());
		result.append(DELIM);
		result.append(success.getAttemptCount());
		result.append(DELIM);
		result.append(success.getAvgQuality());
		result.append(DELIM);
		result.append(DELIM);
	}

	public String getDescription() {
		return wellSuccess.getDescription();
	}

	/**
	 * These are read-only views, but they still reflect later calls on the builder that produced
	 * this object.
	 */
	public List<Feature> getForwardCLRs() {
		return Collections.unmodifiableList(forwardCLRs);
	}

	public List<Feature> getForwardCLVs() {
		return Collections.unmodifiableList(forwardCLVs);
	}

	public List<Feature> getReverseCLRs() {
		return Collections.unmodifiableList(reverseCLRs);
	}

	public List<Feature> getReverseCLVs() {
		return Collections.unmodifiableList(reverseCLVs);
	}

	public static class Builder {

		private final WellSuccess wellSuccess;
		private final Success forwardSuccess;
		private final Success reverseSuccess;
		private final List<Feature> forwardCLRs;
		private final List<Feature> forwardCLVs;

		private final List<Feature> reverseCLRs;
		private final List<Feature> reverseCLVs;

		public Builder(Well well) {
			this.wellSuccess = new WellSuccess(well);
			this.forwardSuccess = new DefaultSuccess();
			this.reverseSuccess = new DefaultSuccess();
			this.forwardCLRs = new ArrayList<Feature>();
			this.forwardCLVs = new ArrayList<Feature>();
			this.reverseCLRs = new ArrayList<Feature>();
			this.reverseCLVs = new ArrayList<Feature>();
		}

		/**
		 * A forward success counts toward both the forward tally and the well tally. CLR and CLV
		 * are appended together, so index i in each list refers to the same read.
		 */
		public void addFowardSuccess(Double averageQuality, Feature clr,
				Feature clv) {
			forwardSuccess.addSuccess();
			forwardSuccess.addAvgQuality(averageQuality);
			forwardCLRs.add(clr);
			forwardCLVs.add(clv);
			wellSuccess.addSuccess();
			wellSuccess.addAvgQuality(averageQuality);
		}

		public void addFowardFailure() {
			forwardSuccess.addFailure();
			wellSuccess.addFailure();
		}

		/**
		 * Any direction other than FORWARD or REVERSE, including null, leaves every tally
		 * unchanged.
		 */
		public void addSuccess(SequenceDirection dir, Double averageQuality,
				Feature clr, Feature clv) {
			if (SequenceDirection.FORWARD == dir) {
				addFowardSuccess(averageQuality, clr, clv);
			} else if (SequenceDirection.REVERSE == dir) {
				addReverseSuccess(averageQuality, clr, clv);
			}

		}

		public void addFailure(SequenceDirection dir) {
			if (SequenceDirection.FORWARD == dir) {
				addFowardFailure();
			} else if (SequenceDirection.REVERSE == dir) {
				addReverseFailure();
			}
		}

		public void addReverseSuccess(Double averageQuality, Feature clr,
				Feature clv) {
			reverseSuccess.addSuccess();
			reverseSuccess.addAvgQuality(averageQuality);
			reverseCLRs.add(clr);
			reverseCLVs.add(clv);
			wellSuccess.addSuccess();
			wellSuccess.addAvgQuality(averageQuality);
		}

		public void addReverseFailure() {
			reverseSuccess.addFailure();
			wellSuccess.addFailure();
		}

		/**
		 * Merges another result by replaying its successes and failures through this builder.
		 */
		public void add(PrimerSuccess success) {

			handleForward(success);
			handleReverse(success);

		}

		private void handleForward(PrimerSuccess success) {
			List<Feature> fClrs = success.getForwardCLRs();
			List<Feature> fClvs = success.getForwardCLVs();
			Success forwardResult = success.getForwardSuccess();

			// Every replayed success gets the other result's single getAvgQuality() value, not
			// each read's own value. The success count must not exceed the sizes of the CLR and
			// CLV lists, or get(i) throws.
			for (int i = 0; i < forwardResult.getSuccessCount(); i++) {

				addFowardSuccess(forwardResult.getAvgQuality(), fClrs.get(i),
						fClvs.get(i));
			}

			// Failures carry no features, so only the counts are replayed.
			for (int i = 0; i < forwardResult.getFailureCount(); i++) {
				addFowardFailure();
			}
		}

		private void handleReverse(PrimerSuccess success) {
			List<Feature> rClrs = success.getReverseCLRs();
			List<Feature> rClvs = success.getReverseCLVs();
			Success reverseResult = success.getReverseSuccess();
			for (int i = 0; i < reverseResult.getSuccessCount(); i++) {
				addReverseSuccess(reverseResult.getAvgQuality(), rClrs.get(i),
						rClvs.get(i));
			}

			for (int i = 0; i < reverseResult.getFailureCount(); i++) {
				addReverseFailure();
			}
		}

		/**
		 * Nothing is copied, so calls on this builder after build() also change the built object.
		 */
		public PrimerSuccess build() {
			return new PrimerSuccess(wellSuccess, forwardSuccess,
					reverseSuccess, forwardCLRs, forwardCLVs, reverseCLRs,
					reverseCLVs);
		}

	}

}
