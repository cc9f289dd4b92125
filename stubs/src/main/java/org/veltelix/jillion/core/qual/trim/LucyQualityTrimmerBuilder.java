// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.qual.trim;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;

/**
 * Builds a quality trimmer that follows the Lucy algorithm (Chou and Holmes, 2001):
 * <ol>
 * <li>each Phred score q becomes an error probability 10^(-q/10);</li>
 * <li>bracket: the read is cut down to the span from the first to the last 10-base window whose
 * average error is at most 0.02;</li>
 * <li>trim windows: for each window (size, max average error), in the order added, the candidate
 * regions are split so that they only hold windows of that size within the error limit;</li>
 * <li>in each candidate region, the longest stretch whose average error is at most 0.025 and
 * whose first and last bases have error at most the edge limit is found;</li>
 * <li>the longest such stretch is the clear range if it is at least the minimum good length long,
 * otherwise the clear range is empty.</li>
 * </ol>
 * Built trimmers are immutable and can be shared between threads.
 */
public final class LucyQualityTrimmerBuilder {
    private static final int BRACKET_SIZE = 10;
    private static final double BRACKET_MAX_ERROR = 0.02D;
    private static final double MAX_AVG_ERROR = 0.025D;
    private static final double DEFAULT_MAX_ERROR_AT_EDGES = 0.02D;

    private final int minGoodLength;
    private final List<Integer> windowSizes = new ArrayList<Integer>();
    private final List<Double> windowErrors = new ArrayList<Double>();
    private double maxErrorAtEdges = DEFAULT_MAX_ERROR_AT_EDGES;

    public LucyQualityTrimmerBuilder(int minGoodLength) {
        this.minGoodLength = minGoodLength;
    }

    public LucyQualityTrimmerBuilder addTrimWindow(int windowSize, float maxAvgErrorRate) {
        if (windowSize < 1) {
            throw new IllegalArgumentException("window size must be >= 1");
        }
        windowSizes.add(windowSize);
        windowErrors.add(Double.valueOf(maxAvgErrorRate));
        return this;
    }

    public LucyQualityTrimmerBuilder maxErrorAtEdges(float maxError) {
        this.maxErrorAtEdges = maxError;
        return this;
    }

    public QualityTrimmer build() {
        int[] sizes = new int[windowSizes.size()];
        double[] errors = new double[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = windowSizes.get(i);
            errors[i] = windowErrors.get(i);
        }
        return new LucyQualityTrimmer(minGoodLength, sizes, errors, maxErrorAtEdges);
    }

    private static final class LucyQualityTrimmer implements QualityTrimmer {
        private final int minGoodLength;
        private final int[] windowSizes;
        private final double[] windowErrors;
        private final double maxErrorAtEdges;

        LucyQualityTrimmer(int minGoodLength, int[] windowSizes, double[] windowErrors, double maxErrorAtEdges) {
            this.minGoodLength = minGoodLength;
            this.windowSizes = windowSizes;
            this.windowErrors = windowErrors;
            this.maxErrorAtEdges = maxErrorAtEdges;
        }

        @Override
        public Range trim(QualitySequence qualities) {
            int n = (int) qualities.getLength();
            double[] error = new double[n];
            double[] sums = new double[n + 1];
            for (int i = 0; i < n; i++) {
                error[i] = Math.pow(10, -qualities.get(i) / 10D);
                sums[i + 1] = sums[i] + error[i];
            }
            List<int[]> regions = bracket(sums, n);
            for (int w = 0; w < windowSizes.length; w++) {
                List<int[]> split = new ArrayList<int[]>();
                for (int[] region : regions) {
                    split.addAll(windowTrim(sums, region[0], region[1], windowSizes[w], windowErrors[w]));
                }
                regions = split;
            }
            int bestBegin = 0;
            int bestLength = 0;
            for (int[] region : regions) {
                for (int i = region[0]; i <= region[1] - bestLength; i++) {
                    if (error[i] > maxErrorAtEdges) {
                        continue;
                    }
                    for (int j = region[1]; j >= i + bestLength; j--) {
                        if (error[j] <= maxErrorAtEdges && average(sums, i, j) <= MAX_AVG_ERROR) {
                            bestBegin = i;
                            bestLength = j - i + 1;
                            break;
                        }
                    }
                }
            }
            if (bestLength == 0 || bestLength < minGoodLength) {
                return Range.of(0, -1);
            }
            return Range.of(bestBegin, bestBegin + bestLength - 1);
        }

        private static double average(double[] sums, int begin, int end) {
            return (sums[end + 1] - sums[begin]) / (end - begin + 1);
        }

        /** The span from the first to the last bracket window within the bracket error limit. */
        private static List<int[]> bracket(double[] sums, int n) {
            List<int[]> regions = new ArrayList<int[]>();
            if (n == 0) {
                return regions;
            }
            int size = Math.min(BRACKET_SIZE, n);
            int first = -1;
            int last = -1;
            for (int p = 0; p + size <= n; p++) {
                if (average(sums, p, p + size - 1) <= BRACKET_MAX_ERROR) {
                    if (first < 0) {
                        first = p;
                    }
                    last = p;
                }
            }
            if (first >= 0) {
                regions.add(new int[] {first, last + size - 1});
            }
            return regions;
        }

        /** The parts of begin..end covered by runs of windows within the error limit. */
        private static List<int[]> windowTrim(double[] sums, int begin, int end, int size, double maxError) {
            List<int[]> regions = new ArrayList<int[]>();
            if (end - begin + 1 <= size) {
                if (average(sums, begin, end) <= maxError) {
                    regions.add(new int[] {begin, end});
                }
                return regions;
            }
            int runStart = -1;
            for (int p = begin; p + size - 1 <= end; p++) {
                boolean good = average(sums, p, p + size - 1) <= maxError;
                if (good && runStart < 0) {
                    runStart = p;
                } else if (!good && runStart >= 0) {
                    regions.add(new int[] {runStart, p - 1 + size - 1});
                    runStart = -1;
                }
            }
            if (runStart >= 0) {
                regions.add(new int[] {runStart, end});
            }
            return regions;
        }
    }
}
