/*
 * Wraps another Success so it can be read but not changed: every getter forwards to the wrapped
 * object, while the four mutators throw UnsupportedOperationException. Changes made through the
 * wrapped object itself still show through, because only the reference is stored.
 */
package org.veltelix.glk.elvira.report;

public class UnModifiableSuccess implements Success {

    private static final String ERROR_MESSAGE = "can not add anything to unmodifiable sucess";
    private Success wrappedSuccess;

    /**
     * Rejecting null up front lets every forwarding getter skip its own null check.
     */
    public UnModifiableSuccess(Success success){
        if(success==null){
            throw new IllegalArgumentException("wrapped success can not be null");
        }
        this.wrappedSuccess = success;
    }
    @Override
    public void addAvgQuality(Double avgQuality) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public void addFailure() {
        throw new UnsupportedOperationException(ERROR_MESSAGE);

    }

    @Override
    public void addSuccess() {
        throw new UnsupportedOperationException(ERROR_MESSAGE);

    }

    @Override
    public int getAttemptCount() {
        return wrappedSuccess.getAttemptCount();
    }

    @Override
    public Double getAvgQuality() {
        return wrappedSuccess.getAvgQuality();
    }

    @Override
    public String getDescription() {
        return wrappedSuccess.getDescription();
    }

    @Override
    public int getFailureCount() {
        return wrappedSuccess.getFailureCount();
    }

    @Override
    public int getSuccessCount() {
        return wrappedSuccess.getSuccessCount();
    }

    @Override
    public float getSuccessRate() {
        return wrappedSuccess.getSuccessRate();
    }

    @Override
    public void add(Success that) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }
    /**
     * Puts a fixed marker in front of the wrapped object's own toString text, so both are visible.
     */
    @Override
    public String toString(){
        StringBuilder result = new StringBuilder();
        result.append("UnModifiable Version of : ");
        result.append(wrappedSuccess);
        return result.toString();
    }
}
