/*
 * Holds the outcome of validating one flu segment assembly: the assembly, its extent and the error
 * messages, plus the type, segment name, serotype and length found. It also gives a text summary.
 */
package org.veltelix.glk.elvira.flu;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.ValidationResult;

/**
 * Wrapper class for validation result
 *
 */
public class FluSegmentValidationResult implements ValidationResult<Assembly> {
    private Assembly segment;
    private List<String> errors = new ArrayList<String>();
    private String name;
    private String seroType;
    /**
     * Boxed, so it may be null, and the summary then shows "null" in its place.
     */
    private Character type;
    private int length;
    private Extent segmentExtent;

    public FluSegmentValidationResult(Extent segmentExtent, Assembly segment, Character type, String segmentName, String seroType, int length, List<String> errors) {
        this.segment = segment;
        // The errors are copied in, and getErrors hands back this internal list.
        this.errors.addAll(errors);
        this.name = segmentName;
        this.seroType = seroType;
        this.type = type;
        this.length = length;
        this.segmentExtent = segmentExtent;
    }

    @Override
    public List<String> getErrors() {
        return errors;
    }

    @Override
    public Assembly getReference() {
        return segment;
    }

    @Override
    public boolean isValid() {
        return (errors.size() == 0);
    }

    public String getName() {return name;}
    public String getSeroType() { return seroType; }
    public Character getType() { return type; }
    public int getLength() { return length; }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        if (isValid()) { result.append("PASS");} else {result.append("FAIL");}
        result.append(String.format(" : %s  %s/%s  %s", segment, type, name, seroType));
        if (!isValid()) { result.append("\n"); }
        for (String errorMessage : errors) {
            result.append(String.format("\t ERROR:  %s\n", errorMessage));
        }
        return result.toString();
    }

    @Override
    public Extent getExtent() {
        return segmentExtent;
    }
}
