/*
 * Turns a chi-squared statistic into an upper-tail p-value using the Commons Math distribution.
 */
package org.veltelix.stats;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

/**
 * p-values of test statistics.
 */
public final class PvalueCalculator {

    private PvalueCalculator() {
    }

    /**
     * The upper-tail p-value of a chi-squared statistic: the chance of a value at least this
     * large when the null hypothesis holds. A NaN statistic gives NaN.
     */
    public static double computeChiSquaredPvalue(int degreesOfFreedom, double chiSquare) {
        if (Double.isNaN(chiSquare)) {
            return Double.NaN;
        }
        // The random generator is null because only cumulativeProbability is called.
        // degreesOfFreedom must be positive, or the constructor throws.
        return 1D - new ChiSquaredDistribution(null, degreesOfFreedom).cumulativeProbability(chiSquare);
    }
}
