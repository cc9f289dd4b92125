/*
 * Renders a status report as an HTML table: a header row, one striped row per collection whose
 * name links to its URL, a totals row and a footer with today's date. Rows alternate CSS classes
 * through the odd flag, which lives on the instance and so carries over between report calls.
 * Within each row, the PI and planned size come first, then the sum of the counts under Received,
 * then each count.
 */
package org.veltelix.glk.ctm.status.reporter;

import java.io.OutputStream;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class HtmlTableStatusReporter<E extends Enum<E>> 
                                                extends TextStatusReport<E> {

    /**
     * Written inside the name cell, before the link, when the collection is complete.
     */
    private static final String COMPLETE_CLASS = "<div class=\"complete\"><img src=\"/imgs/check.gif\" style=\"vertical-align:text-top\" alt=\"Complete\" title=\"Complete\" /></div>";
	private boolean odd = false;
    private static final DateTimeFormatter DATE_FORMATTER = ISODateTimeFormat.date();
    public HtmlTableStatusReporter(StatusReportFilter<E> filter, OutputStream out) {
        super(filter,out);
    }

    @Override
    protected void printHeader(StringBuilder buf, List<String> columns) {
        buf.append("<table");
        buf.append(createTableClass());
        buf.append(">\n");
        buf.append("\t<tbody>\n");
        buf.append("\t\t<tr");
        buf.append(createTableHeaderClass());
        buf.append(">\n");
        // Unlike the text reporters, the header has no TOTAL column, so the Received column holds
        // the only sum.
        writeHeaderColumn(buf,"Collection");
        for(String column : columns){
            writeHeaderColumn(buf, column);
        }
        buf.append("\t\t</tr>\n");
    }

	protected String createTableHeaderClass() {
		return " class=\"tableHeader\"";
	}

	protected String createTableClass() {
		return " class= \"contenttable\"";
	}

    private void writeHeaderColumn(StringBuilder buf, Object column) {
        buf.append("\t\t<td><p>");
        buf.append(column);
        buf.append("</p></td>\n");
    }
    @Override
    protected void complete(StringBuilder buf){
    	buf.append("\t</tbody>\n");
		buf.append("\t<tfoot>\n");
		buf.append("\t\t<tr><td>Last updated : ");
		// Prints the ISO date (yyyy-MM-dd) of the current time in Joda's default zone, or of a
		// fixed time if one was set through DateTimeUtils.
		buf.append(DATE_FORMATTER.print(DateTimeUtils.currentTimeMillis()));
		buf.append("</td></tr>\n");
		buf.append("\t</tfoot>\n");
    	buf.append("</table>\n");
    }

	/**
     * {@inheritDoc}
     */
    @Override
    protected void printTotal(StringBuilder buf, int totalPlanned,
            List<Object> values) {
    	// The totals row is striped like the other rows. Only Integer values count, and other
    	// values are skipped rather than printed; for example, totals [5, 2] give the cells TOTAL,
    	// empty, planned, 7, 5, 2.
    	appendNewTableRow(buf);
    	appendTableCell(buf,"TOTAL");
    	appendTableCell(buf,"");//PI is empty for total
    	appendTableCell(buf,totalPlanned);
    	int totalReceived=0;
    	StringBuilder subTotals = new StringBuilder();
    	for (Object value : values){
    		if(value instanceof Integer){
    			Integer intValue = (Integer) value;
				totalReceived +=intValue;
    			appendTableCell(subTotals, intValue);
    		}
    	}
		appendTableCell(buf, totalReceived);
    	buf.append(subTotals);
    	buf.append("\t\t</tr>\n");
    }

	/**
	 * Non-Integer cells (PI, planned size) are written at once while counts are buffered, so the
	 * sum cell comes before them; for example, ["pi", 10L, 3, 4] gives the cells pi, 10, 7, 3, 4.
	 */
	private void printValuesOfColumns(StringBuilder buf, List<Object> values) {
		int total = 0;
		StringBuilder nontotalValues = new StringBuilder();
		for(Object value : values){
			if(value instanceof Integer){
			    int intValue = (Integer)value;
			    total+=intValue;
			    appendTableCell(nontotalValues, intValue);
			}else{
			    appendTableCell(buf, value);
			}
			
		}
		appendTableCell(buf, total);
		buf.append(nontotalValues);
	}
    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void printValues(StringBuilder buf, String key,
			List<Object> values, String url, boolean isComplete) {
		appendNewTableRow(buf);
    	appendLink(buf, key, url,isComplete);
    	printValuesOfColumns(buf, values);
    	buf.append("\t\t</tr>\n");
	}

	private void appendNewTableRow(StringBuilder buf) {
		buf.append("\t\t<tr");
		buf.append(createTableRowClass());
		buf.append(">\n");
		
	}
	/**
	 * Each call flips odd, so on a new instance the first row is Even and the next is Odd. The
	 * header row does not call this method.
	 */
	protected String createTableRowClass(){
		StringBuilder result = new StringBuilder();
		result.append(" class=\"tableRow");
		if(isOdd()){
			result.append("Odd");
		}else{
			result.append("Even");
		}
		result.append("\"");
		setOdd(!isOdd());
		
		return result.toString();
	}
	/**
	 * A null url is appended as the text null.
	 */
	private void appendLink(StringBuilder buf, Object columnText, String url, boolean isComplete) {
    	buf.append("\t\t\t<td>");
    	if(isComplete){
    		buf.append(COMPLETE_CLASS);
    	}
    	buf.append("<p><a href=\"");
		buf.append(url);
		buf.append("\">");
		buf.append(columnText.toString());
		buf.append("</a></p></td>\n");
		
	}

	/**
	 * A null value throws NullPointerException here, for example a status missing from a
	 * collection's map.
	 */
	private void appendTableCell(StringBuilder buf, Object value) {
		buf.append("\t\t\t<td><p>");
		buf.append(value.toString());
		buf.append("</p></td>\n");
	}

	public boolean isOdd() {
		return odd;
	}

	public void setOdd(boolean odd) {
		this.odd = odd;
	}
}
