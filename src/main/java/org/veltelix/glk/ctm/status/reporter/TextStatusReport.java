/*
 * Drives report formatting as a template: report builds the whole text in one buffer, and
 * subclasses supply the header, row, totals and closing markup. Header columns are PI, Planned,
 * Received and then each status name in the report's status order. Each collection that passes the
 * filter becomes one row of values, PI and planned size first, then counts in status order. The
 * totals row follows, then complete, and the buffer is written to the stream in a single call.
 */
package org.veltelix.glk.ctm.status.reporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.veltelix.glk.ctm.status.StatusReport;

/**
 * {@code TextStatusReport} is an abstract class used to format
 * a StatusReport into a textual format
 */
public abstract class TextStatusReport<E extends Enum<E>> 
                                                   implements StatusReporter<E> {
    /**
     * Rows end with the platform's line separator.
     */
    protected static final String NEW_LINE =  System.getProperty("line.separator");
    
	private StatusReportFilter<E> filter;
	private OutputStream out;
    public TextStatusReport(StatusReportFilter<E> filter, OutputStream out) {
        this.filter =  filter;
        this.out = out;
    }


	@Override
	public void report(StatusReport<E> statusReport) throws IOException {
		StringBuilder buf = new StringBuilder();
		printHeader(buf,statusReport);
		
		Iterator<Entry<String, Map<E, Integer>>> iter = statusReport.getStatusReport().entrySet().iterator();
		
		while (iter.hasNext()) {
			Entry<String, Map<E, Integer>> report = iter.next();

			// The filter sees only the collection's status counts.
			if (filter.accept(report.getValue())) {
				printReport(statusReport, buf, report);
			}
		}
		printTotal(statusReport, buf);
		
		complete(buf);
		// getBytes uses the platform default charset, and the stream is neither flushed nor closed
		// here.
		out.write(buf.toString().getBytes());
	}

	protected abstract void complete(StringBuilder buf);



	private void printTotal(StatusReport<E> statusReport, StringBuilder buf) {
		int totalPlanned = 0;
		
		// Sums the planned sizes of all collections, including ones the filter dropped.
		for(Integer plannedSize : statusReport.getPlannedSizeMap().values()){
			totalPlanned +=plannedSize ;
		}
		List<Object> values = getValues(statusReport.getTotalsReport(),statusReport.getStatusOrder());
		printTotal(buf, totalPlanned, values);
	}

	private void printReport(StatusReport<E> statusReport, StringBuilder buf,
			Entry<String, Map<E, Integer>> report) {
		
		List<Object> values = getValues(report.getValue(),statusReport.getStatusOrder());

		String key = report.getKey();
		Map<String, String> collectionToPi = statusReport.getCollectionToPi();
		Map<String, String> completionMap = statusReport.getCompletionMap();
		Map<String, Integer> plannedSizeMap = statusReport.getPlannedSizeMap();
		// PI goes to index 0 and planned size to index 1, so subclasses see [PI, planned,
		// counts...]. Every printed collection needs entries in the planned-size and completion
		// maps, or the unboxing or equalsIgnoreCase throws NullPointerException.
		values.add(0, collectionToPi.get(key));
		values.add(1,Long.valueOf(plannedSizeMap.get(key)));
		printValues(buf, key, values,statusReport.getLinks().get(key),completionMap.get(key).equalsIgnoreCase("Completed"));
	}

	protected abstract void printValues(StringBuilder buf, String key,
			List<Object> values,String url, boolean isComplete);

	protected abstract void printTotal(StringBuilder buf, int totalPlanned,
			List<Object> values);

	protected abstract void printHeader(StringBuilder buf, List<String> columns);

	/**
	 * A status absent from the map yields a null entry, which keeps positions aligned with the
	 * order.
	 */
	private List<Object> getValues(Map<E, Integer> report, List<E> order) {
		List<Object> values = new ArrayList<Object>();
		for(E status : order){
			values.add(report.get(status));
		}
		return values;
	}

	private void printHeader(StringBuilder buf, StatusReport<E> statusReport) {
		List<String> columns = new ArrayList<String>();
		columns.add("PI");
		columns.add("Planned");
		// Received has no value of its own; subclasses place the sum of the counts under it.
		columns.add("Received");
		for(E status : statusReport.getStatusOrder()){
			columns.add(status.toString());
		}
		printHeader(buf, columns);
	}

    
}
