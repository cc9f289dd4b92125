package org.veltelix.glk.elvira.report;

/**
 * {@code Success} represents a key value for some data collection.  This class provides
 * an interface on success data so all implementations can have convenience methods to get the success
 * as an int, float or double with the implementation merely having to store
 * a successCount and a totalCount value.
 *
 */
public interface Success {

    /**
     * @return the successCount.
     */
    int getSuccessCount();

    /**
     * @return the totalCount.
     */
    int getAttemptCount();
    
    /**
     * @return the failureCount.
     */
    int getFailureCount();
    
    /**
     * Adds 1 to this success's successCount.
     */
    void addSuccess();

    /**
     * Adds 1 to this success's failureCount.
     */
    void addFailure();

    /**
     * Adds the value of that success's successCount and attemptCount to this success's
     * successCount and attemptCount.   Useful in grouping based on some criteria
     * and merging all mappings that contain the same key of that criteria.
     *
     * @param that a Success object.
     */
    void add(Success that);

    /**
     * Calculates the successRate by dividing the successCount
     * into the totalCount.
     *
     * @return the successRate.
     */
    float getSuccessRate();
    
    /**
     * Gets the avgQuality for this Success.
     * @return a Double or null if no avg quality
     * has been added.
     */
    Double getAvgQuality();
    
    /**
     * Adds an avg Quality to this success.
     * @param avgQuality the double value of the
     * avg quality to add.
     */
    void addAvgQuality(Double avgQuality);
    
    /**
     * Get the string description of this Success.
     * @return a String describing this Success.
     */
    String getDescription();
}
