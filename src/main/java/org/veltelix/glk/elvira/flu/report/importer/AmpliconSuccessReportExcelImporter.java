/*
 * Turns one spreadsheet sheet of amplicon results into amplicon success reports, one report per
 * segment. importAmpliconSuccesses walks the sheet's data rows, and each row that is not a "total"
 * row and has a parsable amplicon name becomes an AmpliconSuccess. That AmpliconSuccess wraps an
 * AmpliconExtentDouble, built from the name's coordinates, and the forward and reverse
 * SuccessfulRange values read from fixed column groups. Results collect in segmentToSuccessMap,
 * keyed by the segment prefix of the name. generateReportsFrom then turns each entry into a report
 * named after the segment and the sheet.
 */
package org.veltelix.glk.elvira.flu.report.importer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.AmpliconSuccessReport;
import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.Success;

public class AmpliconSuccessReportExcelImporter implements
        AmpliconSuccessReportImporter {

    /**
     * Matches two integers separated by a comma, with at most one whitespace character on either
     * side: "12, 480" yields groups 12 and 480.
     */
    private static final String RANGE_REGEX = "(\\d+)\\s?,\\s?(\\d+)";
    /**
     * Group 1 is the shortest prefix before the first underscore, and groups 2 and 3 are the last
     * two underscore-separated numbers, with trailing letters ignored. For "HA_x_120F_560R" the
     * groups are "HA", 120 and 560.
     */
    private static final String AMPLICON_NAME_REGEX = "^(.+?)_.+_(\\d+)[a-zA-Z]*_(\\d+)[a-zA-Z]*$";

    private HSSFSheet sheet;
    private String sheetName;
    private static final Pattern coordsPattern = Pattern.compile(AMPLICON_NAME_REGEX);
    private static final Pattern clrPattern = Pattern.compile(RANGE_REGEX);
    /**
     * Segment name to its amplicons. The LinkedHashMap and LinkedHashSet keep first-seen order, so
     * reports and entries follow sheet row order.
     */
    protected Map<String, Set<AmpliconSuccess>> segmentToSuccessMap;

    public AmpliconSuccessReportExcelImporter(HSSFSheet sheet, String sheetName) {
        this.sheet = sheet;
        this.sheetName = sheetName;
        segmentToSuccessMap = new LinkedHashMap<String, Set<AmpliconSuccess>>();
    }

    @Override
    public Collection<AmpliconSuccessReport> importAmpliconSuccesses()
            throws ImportException {

        // The first row is discarded as a header before any data row is read. Each later row adds
        // to segmentToSuccessMap, and only then are the reports built from it.
        Iterator rowIterator = sheet.rowIterator();
        // skip header
        rowIterator.next();
        while (rowIterator.hasNext()) {
            HSSFRow row = (HSSFRow) rowIterator.next();
            populateMapWith(row);
        }
        return generateReportsFrom();
    }

    private Collection<AmpliconSuccessReport> generateReportsFrom() {
        List<AmpliconSuccessReport> reports = new ArrayList<AmpliconSuccessReport>();
        for (Map.Entry<String, Set<AmpliconSuccess>> entry : segmentToSuccessMap
                .entrySet()) {
            String segment = entry.getKey();
            Set<AmpliconSuccess> ampliconSuccesses = entry.getValue();
            
            // Segment "HA" on sheet "Plate1" gives the report name "HA for Plate1".
            String reportName = segment + " for "+ sheetName;

            reports.add(new AmpliconSuccessReport(ampliconSuccesses, reportName));
        }
        return reports;
    }

    private void populateMapWith(HSSFRow row) {
        // Column 0 holds the well label. A row whose label equals "total" in any letter case is a
        // summary row and is skipped.
        String well = row.getCell(0).getRichStringCellValue().getString();

        if (!well.equalsIgnoreCase("total")) {
            parseAmpliconSuccessFrom(row);
        }
    }

    protected void parseAmpliconSuccessFrom(HSSFRow row) {
    	if(row == null){
    		System.out.println("row is null");
    	}
    	// Column 1 holds the amplicon name. A row without it is reported on stdout and contributes
    	// nothing.
    	HSSFCell cell =row.getCell(1);
    	if(cell == null){
    		System.out.println("cell(1) is null cell(0) ="+row.getCell(0).getRichStringCellValue().getString());
    		return;
    	}
        HSSFRichTextString richStringCellValue = cell.getRichStringCellValue();
        if(richStringCellValue == null){
        	System.out.println("here");
        }
        String name = richStringCellValue.getString();
        // Rows whose name does not fit AMPLICON_NAME_REGEX are dropped without any message.
        Matcher m = coordsPattern.matcher(name);
        if (m.find()) {
            String segment = m.group(1);
            int start = Integer.parseInt(m.group(2));
            int end = Integer.parseInt(m.group(3));
            AmpliconSuccess ampliconSuccess = buildAmpliconSuccess(name, start, end,
                buildForwardSuccessfulRangeFrom(row),
                buildReverseSuccessfulRangeFrom(row));
            addAmpliconSuccessTo(segment, ampliconSuccess);
        }
    }

    private SuccessfulRange buildReverseSuccessfulRangeFrom(HSSFRow row) {
        // Reverse-read values start at column 9, so they occupy columns 9, 10, 11 and 13.
        return buildSuccessfulRangeFrom(row, 9);
    }

    private SuccessfulRange buildForwardSuccessfulRangeFrom(HSSFRow row) {
        // Forward-read values start at column 3, so they occupy columns 3, 4, 5 and 7.
        return buildSuccessfulRangeFrom(row, 3);
    }

    /**
     * Reads a block of cells relative to index: success count at index, attempt count at index+1,
     * average quality at index+2 and the range text at index+4. Column index+3 is not read.
     */
    protected SuccessfulRange buildSuccessfulRangeFrom(HSSFRow row, int index) {
        if (row.getCell(index) != null) {
            // Numeric cells are cast to int, so a fractional count such as 7.9 becomes 7.
            int successCount = (int) row.getCell(index).getNumericCellValue();
            int attemptCount = (int) row.getCell(index + 1)
                .getNumericCellValue();
            DefaultSuccess success = new DefaultSuccess (successCount, attemptCount);
            success.addAvgQuality(row.getCell(index + 2).getNumericCellValue());
            String range = row.getCell(index + 4).getRichStringCellValue()
                .getString();
            Matcher clrMatcher = clrPattern.matcher(range);
            // The first "start, end" pair found anywhere in the text is used.
            if (clrMatcher.find()) {
                return new SuccessfulRange(
                    Integer.parseInt(clrMatcher.group(1)),
                    Integer.parseInt(clrMatcher.group(2)),
                    success);
            } else {
                // If the range text holds no number pair, the counts and quality are kept but the
                // range becomes 0 to 0.
                return new SuccessfulRange(0, 0, success);
            }

        }
        // No cell at index means no data for this direction: a 0 to 0 range with a
        // default-constructed success.
        return new SuccessfulRange(0, 0, new DefaultSuccess());
    }

    protected AmpliconSuccess buildAmpliconSuccess(String name,
        int start, int end, SuccessfulRange forwardRange,
        SuccessfulRange reverseRange) {

        // The full amplicon name becomes the extent's description, while start and end come from
        // the parsed name.
        AmpliconExtentDouble ampliconExtentDouble = new AmpliconExtentDouble(
            start, end, forwardRange, reverseRange);
        ampliconExtentDouble.setDescription(name);

        AmpliconSuccess ampliconSuccess = new AmpliconSuccess(
                ampliconExtentDouble, forwardRange.getSuccess(),
                reverseRange.getSuccess());

        return ampliconSuccess;
    }

    protected void addAmpliconSuccessTo(String segment,
            AmpliconSuccess ampliconSuccess) {
        // The set for a segment is created lazily on its first amplicon. An AmpliconSuccess equal
        // to one already in the set is not added again.
        Set<AmpliconSuccess> set = segmentToSuccessMap.get(segment);
        
        if(set == null) {
            set = new LinkedHashSet<AmpliconSuccess>();
            segmentToSuccessMap.put(segment, set);
        }
        set.add(ampliconSuccess);
    }
    
    /**
     * Amplicon extent whose coordinates and forward and reverse coverage bounds are fixed when it
     * is built from the parsed name and the two ranges. Every instance shares the TYPE extent
     * type.
     */
    @SuppressWarnings("serial")
    public static class AmpliconExtentDouble extends AmpliconExtent {

        private long start;

        private long end;

        private int fend5;

        private int fend3;

        private int rend5;

        private int rend3;

        private static ExtentType TYPE = new ExtentType(-1,
            "amplicon Extent demp", null);

        /**
         * Static and shared by every instance in the JVM, across all sheets and importers. Each
         * use of the four-argument constructor takes the current value and then increments it, so
         * extents get references "0", "1", "2" and so on.
         */
        public static int counter = 0;

        public AmpliconExtentDouble(long start, long end,
            SuccessfulRange forward, SuccessfulRange reverse) {
            this(start, end, forward, reverse, counter++);
        }

        public AmpliconExtentDouble(long start, long end,
            SuccessfulRange forward, SuccessfulRange reverse, int counter) {
            this.start = start;
            this.end = end;
            fend5 = forward.getStart();
            fend3 = forward.getEnd();
            rend5 = reverse.getStart();
            rend3 = reverse.getEnd();
            setType(TYPE);
            // The reference is the decimal text of counter, e.g. 5 becomes "5".
            setReference(counter + "");
        }

        @Override
        public synchronized Long getEndCoordinate() {
            return end;
        }

        @Override
        public synchronized Long getStartCoordinate() {
            return start;
        }

        @Override
        public int getForwardCoverageEnd() {
            return fend3;
        }

        @Override
        public int getForwardCoverageStart() {
            return fend5;
        }

        @Override
        public int getReverseCoverageEnd() {
            return rend3;
        }

        @Override
        public int getReverseCoverageStart() {
            return rend5;
        }

    }

    /**
     * Immutable pair of read coverage bounds together with the success counts of that read
     * direction.
     */
    public static class SuccessfulRange {

        private int start;

        private int end;

        private Success success;

        public SuccessfulRange(int start, int end, Success success) {
            this.start = start;
            this.end = end;
            this.success = success;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public Success getSuccess() {
            return success;
        }

        /**
         * equals and hashCode both use start, end and success, so equal ranges hash alike; a null
         * success counts as hash 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + end;
            result = prime * result + start;
            result = prime * result
                + ((success == null) ? 0 : success.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SuccessfulRange other = (SuccessfulRange) obj;
            if (end != other.end)
                return false;
            if (start != other.start)
                return false;
            if (success == null) {
                if (other.success != null)
                    return false;
            } else if (!success.equals(other.success))
                return false;
            return true;
        }

    }
}
