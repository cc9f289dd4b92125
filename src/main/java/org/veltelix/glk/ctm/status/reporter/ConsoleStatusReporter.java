/*
 * Formats a status report as fixed-width console text. The header and each row use String.format
 * with a format string built on every call: 60 characters for the name and PI, 20 for other
 * columns and 10 for the trailing total. A line of 200 equals signs separates the header, and
 * another sits above the totals row.
 */
package org.veltelix.glk.ctm.status.reporter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConsoleStatusReporter<E extends Enum<E>> 
                                            extends TextStatusReport<E> {


    public ConsoleStatusReporter(StatusReportFilter<E> filter, OutputStream out) {
        super(filter,out);
    }

    @Override
    protected void printHeader(StringBuilder buf, List<String> columns) {
        List<String> params = new ArrayList<String>();
        params.add("COLLECTION");
        params.addAll(columns);
        params.add("TOTAL");
        
        StringBuilder formattedStringBuf = new StringBuilder();
        formattedStringBuf.append("%60s  |  ");
        // The first column is PI and gets the 60-wide slot; for example, columns PI, Planned,
        // Received and A give "%60s | %60s %20s %20s %20s | %10s" for six parameters.
        for(int i=0;i<columns.size(); i++){
        	if(i==0){
        		formattedStringBuf.append("%60s  ");
        	}else{
        		formattedStringBuf.append("%20s  ");
        	}
        }
        formattedStringBuf.append("|  %10s");
        buf.append(String.format(formattedStringBuf.toString(), params.toArray()));
        buf.append(NEW_LINE);
        printLineBreak(buf);
    }
    private void printLineBreak(StringBuilder buf) {
		for(int i=0; i<200;i++){
		 buf.append("=");
		}
     buf.append(NEW_LINE);
	}
    @Override
    protected void printValues(StringBuilder buf, String key, List<Object> values,
			String url, boolean isComplete) {
        List<Object> params = new ArrayList<Object>();
        params.add(key);
        List<Object> counts = new ArrayList<Object>();
        
        StringBuilder formattedStringBuf = new StringBuilder();
        formattedStringBuf.append("%60s  |  ");
        int total = 0;
        // Only Integer counts are summed and printed with %20d, after their sum under Received as
        // in the HTML reporter. The PI string (%60s) and the Long planned size (%20s) are not
        // added to the total.
        for(Object v : values){
        	if(v instanceof Integer){
        		Integer n = (Integer)v;
        		total+=n.intValue();
        		formattedStringBuf.append("%20d  ");
        		counts.add(n);
        	}else{
        		formattedStringBuf.append(v instanceof Long ? "%20s  " : "%60s  ");
        		params.add(v);
        	}
        
        }
        // The format gains one %20d for each count in the loop plus this one, while the parameters
        // place the total before the counts. Because counts follow the PI and planned values in
        // the list, the total lands under Received. For example, values ["pi", 10L, 3, 4] print
        // pi, 10, 7, 3, 4 and then | 7.
        formattedStringBuf.append("%20d  ");
        params.add(total);
        params.addAll(counts);
        buf.append(String.format(formattedStringBuf.toString(), params.toArray()));
        buf.append(String.format("|  %10d",total));
        buf.append(NEW_LINE);
	}
	/**
     * {@inheritDoc}
     */
    @Override
    protected void printTotal(StringBuilder buf, int totalPlanned,
                              List<Object> values) {
    	printLineBreak(buf);
    	List<Object> totalValues = new ArrayList<Object>();
    	// Empty string fills the PI position in the totals row, then the planned total.
    	totalValues.add("");
    	totalValues.add(Long.valueOf(totalPlanned));
    	totalValues.addAll(values);
        // This formatter ignores the url and completion arguments.
        printValues(buf, "TOTAL", totalValues,null,false);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void complete(StringBuilder buf) {
    	
    }
}
