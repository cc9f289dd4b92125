package org.veltelix.glk.ctm.status.reporter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class DelimitedStatusReporter<E extends Enum<E>> 
                                                       extends TextStatusReport<E> {
    

    public DelimitedStatusReporter(StatusReportFilter<E> filter, OutputStream out) {
        super(filter, out);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void printHeader(StringBuilder buf, List<String> columns) {
        // Header reads COLLECTION, then the given columns, then TOTAL, each followed by the
        // delimiter.
        appendAndDelimit(buf,"COLLECTION");
        for(String column : columns){
            appendAndDelimit(buf, column);
        }
        appendAndDelimit(buf,"TOTAL");
        buf.append(NEW_LINE);
    }

    private void appendAndDelimit(StringBuilder buf, Object column) {
        buf.append(column);
        delimit(buf);
    }
    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void printValues(StringBuilder buf, String key,
			List<Object> values, String url, boolean isComplete) {
		 buf.append(key);
        delimit(buf);
        int total = 0;
        // Only Integer counts add to the row total. The PI string and the Long planned size are
        // written but not summed. Counts are buffered so the total is written before them, under
        // Received, as the HTML reporter does; it is written again under TOTAL.
        StringBuilder counts = new StringBuilder();
        for(Object value : values){
            if(value instanceof Integer){
                int intValue = ((Integer)value).intValue();
                total+=intValue;
                appendAndDelimit(counts, value);
            }else{
                appendAndDelimit(buf, value);
            }
        }
        appendAndDelimit(buf,total);
        buf.append(counts);
        appendAndDelimit(buf,total);
        buf.append(NEW_LINE);
	}

	/**
	 * Appends the separator that follows every field.
	 */
	protected abstract void delimit(StringBuilder buf);
    /**
     * {@inheritDoc}
     */
    @Override
    protected void printTotal(StringBuilder buf, int totalPlanned,
    		List<Object> values) {
    	List<Object> newValues = new ArrayList<Object>();
    	// Empty first value stands in the PI position of the totals row, then the planned total.
    	newValues.add("");
    	newValues.add(Long.valueOf(totalPlanned));
    	newValues.addAll(values);
        printValues(buf, "TOTAL", newValues,null,false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void complete(StringBuilder buf) {
       //no-op
    }

}
