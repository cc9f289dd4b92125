/*
 * Holds only the VariantAnalysis result type; the private constructor keeps the outer class from
 * being instantiated.
 */
package org.veltelix.assembly;

/**
 * Compares the alleles of a variant between forward and reverse reads.
 */
public final class CompareVariantsByDirection {

    private CompareVariantsByDirection() {
    }

    /**
     * The result of comparing one variant site by direction.
     */
    public interface VariantAnalysis {

        /**
         * The chi-squared statistic of the 2x2 direction-by-allele table.
         */
        double getChiSquareValue();
    }
}
