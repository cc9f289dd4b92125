package org.veltelix.glk.elvira.flu.report.analyzer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.report.WellSuccess;

/**
 * {@code TabDelimmedWellSuccessOutputStrategy} writes out tab delimmed output given a
 * map of {@link org.veltelix.glk.Well} to {@link org.veltelix.glk.elvira.report.WellSuccess}.
 * The output will have the percentage success rate, number of successful reads and number of attempts on each
 * line.
 */
public class TabDelimmedWellSuccessOutputStrategy implements WellSuccessOutputStrategy{

    /**
     * The stream to write to.
     */
    private OutputStream out;

    /**
     * Create a new {@code TabDelimmedWellSuccessOutputStrategy} that will
     * write to the given output stream.
     * @param out The {@link java.io.OutputStream} that will be written to.
     */
    public TabDelimmedWellSuccessOutputStrategy(OutputStream out){
        this.out = out;
    }

    /**
     * {@inheritDoc}
     */
    public void outputWellSuccess(Map<Well, WellSuccess> wellSuccessMap) {
        // The whole report is built in memory and written in a single call. This class never
        // flushes or closes the stream.
        StringBuilder builder = new StringBuilder();
        for(Well well : wellSuccessMap.keySet()){
            builder.append(well.getName());
            builder.append("(");
            builder.append(well.getCloningSystem().getName());
            builder.append(")");
            tab(builder);
            printWellSuccess(builder, wellSuccessMap,well);

        }
        // An empty map writes zero bytes.
        writeToOutputStream(builder);
    }

    private void writeToOutputStream(StringBuilder builder) {
	    try {
	        out.write(builder.toString().getBytes());
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
    }

	private void tab(StringBuilder builder) {
		builder.append("\t");
	}

    /**
     * One line per well: the rate as a percentage with two decimals, then successes and attempts,
     * tab-separated and ending in "\n".
     */
    protected void printWellSuccess(StringBuilder builder, Map<Well, WellSuccess> wellSuccessMap, Well well) {
        WellSuccess wellSuccess = wellSuccessMap.get(well);
        // String.format without a locale uses the default locale, so the decimal separator may be
        // a comma.
        builder.append(String.format("%.2f", wellSuccess.getSuccess().getSuccessRate() * 100));
	    tab(builder);
        builder.append(wellSuccess.getSuccess().getSuccessCount());
	    tab(builder);
        builder.append(wellSuccess.getSuccess().getAttemptCount());
        builder.append("\n");

    }
}
