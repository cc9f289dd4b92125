/*
 * Builds a one-sheet Excel report from project-agreement records and writes it as .xlsx or .xls.
 * writeWorkbook creates the workbook, and createSheet writes the body rows from row 1 down, then
 * the header in row 0, then a totals row under the last body row. The ReportColumn enum sets the
 * layout of each body row, and each of its constants knows how to fill one cell from a record.
 * CellHelper holds the date style and bold header style that every cell shares. The header is
 * written last because whether the "is CEIRS" title appears depends on a flu flag that is only
 * known after every record has been read.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.veltelix.glk.util.Tally;
import org.veltelix.jillion.core.io.IOUtil;

public class GscSequencingReportExcelGenerator {



    /**
     * Columns laid out in every body row, in enum declaration order; the two host columns are left
     * out when hosts are not requested.
     */
    private final EnumSet<ReportColumn> columns;
    private final boolean includeHost;
    /**
     * Set by createSheet when any record contains flu, and read by addHeaderRow. It is never
     * reset, so once true it stays true for later writeWorkbook calls on the same generator.
     */
    private boolean containsFluAtLeastOnce=false;


    public GscSequencingReportExcelGenerator(boolean addHosts) {
        columns =EnumSet.allOf(ReportColumn.class);
        if(!addHosts){
            columns.remove(ReportColumn.HOST);
            columns.remove(ReportColumn.HOST_SAMPLES);
        }
        includeHost=addHosts;

    }


    /**
     * True gives an XSSF (.xlsx) workbook and false an HSSF (.xls) one. The whole sheet is built
     * in memory before the file is opened, and the stream is closed in finally even when write
     * throws.
     */
    public void writeWorkbook(boolean newFormat, File outputFile ,Set<ProjectAgreementRecord> records) throws IOException {

        Workbook workbook =null;
        if(newFormat) {
            workbook = new XSSFWorkbook();
        }else{
            workbook = new HSSFWorkbook();
        }
        populateWorkbook(workbook,records);
        OutputStream out = new FileOutputStream(outputFile);
        try {
            workbook.write(out);
        }
        finally{
            IOUtil.closeAndIgnoreErrors(out);
        }

    }

    private void populateWorkbook(Workbook workbook, Set<ProjectAgreementRecord> records) {
        CellHelper cellHelper = new CellHelper(workbook);
        createSheet(workbook,cellHelper, records);

    }

    private void createSheet(Workbook workbook,CellHelper cellHelper, Set<ProjectAgreementRecord> records) {

        Sheet sheet = workbook.createSheet();
        Tally<ReportColumn> totalsTally = new Tally<>();
        // Row 0 is kept for the header, which is written after the loop.
        int currentRowNumber=1;
        for( ProjectAgreementRecord record : records){
            Row previousRow = null;
            // With hosts enabled and a non-empty host tally, a record gets one row per host, each
            // repeating all record columns. The host name goes in cell 11 (HOST's ordinal) and its
            // count in cell 12 (HOST_SAMPLES), and createCell replaces the blank cells that
            // addBodyRow made there.
            if(includeHost && !record.hostTotals.isEmpty()) {
                for (String host : record.hostTotals.getSubtotalCategories()) {
                    Row r = addBodyRow(cellHelper, sheet, currentRowNumber++, record);
                    cellHelper.populateCell(r.createCell(11), host);
                    cellHelper.populateCell(r.createCell(12), record.hostTotals.getSubtotal(host));
                    previousRow = r;
                }
            }else{
                previousRow =addBodyRow(cellHelper,sheet,currentRowNumber++,record);

            }
            // Only the last row written for a record is tallied, so a record spread over three
            // host rows still adds its counts once. Cells are found by ordinal, which matches
            // their position with or without host columns because every totalled column comes
            // before HOST. Absent or non-numeric cells are skipped, and values are truncated, so
            // 4.9 adds 4.
            for(ReportColumn column : ReportColumn.getColumnsToTotal()){
                Cell toTally = previousRow.getCell(column.ordinal());
                if(toTally !=null && toTally.getCellType() == Cell.CELL_TYPE_NUMERIC){
                    double cellValue = toTally.getNumericCellValue();
                    totalsTally.add(column, (int)cellValue);
                }
            }
            if(record.isContainsFlu){
                containsFluAtLeastOnce=true;
            }
        }
        // Written after the body so containsFluAtLeastOnce reflects every record.
        addHeaderRow(cellHelper, sheet);
        addTotalsRow(cellHelper,sheet, totalsTally);
    }

    private EnumSet<ReportColumn> getColumns() {
        return columns;
    }

    private void addHeaderRow(CellHelper cellHelper, Sheet sheet) {
        // A copy, so dropping IS_CEIRS for the header leaves the shared column set unchanged for
        // body rows.
        EnumSet<ReportColumn> headerColumns = EnumSet.noneOf(ReportColumn.class);
        headerColumns.addAll(getColumns());
        // With no flu record the "is CEIRS" title is dropped. IS_CEIRS is the last column, so the
        // other titles keep their positions, and its body cells are empty in that case anyway.
        if( !containsFluAtLeastOnce){
            headerColumns.remove(ReportColumn.IS_CEIRS);
        }
        Row header = sheet.createRow(0);
        int col=0;
        for(ReportColumn column : headerColumns){
            Cell cell = header.createCell(col++);
            cellHelper.populateHeaderCell(cell,column.getHeaderTitle());
        }
    }

    private Row addBodyRow(CellHelper cellHelper, Sheet sheet, int rowNumber, ProjectAgreementRecord record) {
        // Cells are numbered one after another over the active columns. When host columns are left
        // out, COLLECTION_STATUS, END_DATE and IS_CEIRS sit two places left of their ordinals.
        Row row = sheet.createRow(rowNumber);
        int col=0;
        for(ReportColumn column : getColumns()){
            Cell cell = row.createCell(col++);
            column.populateCell(cellHelper,cell, record);
        }
        return row;
    }

    private Row addTotalsRow(CellHelper cellHelper, Sheet sheet,Tally<ReportColumn> totalsTally) {
        // With no records the last row is the header at 0, so the totals go in row 1. Cells are
        // placed by ordinal and only for columns the tally recorded; the rest stay empty.
        int lastRow = sheet.getLastRowNum();
        Row totalRow = sheet.createRow(lastRow+1);
        for(ReportColumn column : totalsTally.getSubtotalCategories()){
            Cell cell = totalRow.createCell(column.ordinal());
            cellHelper.populateCell(cell, totalsTally.getSubtotal(column));
        }
        return totalRow;

    }

    /**
     * Creates its styles once per workbook and shares them across all cells. The populateCell
     * overloads pick formatting by the Java type of the content and do nothing for a null cell.
     */
    private static class CellHelper{
        private final CreationHelper creationHelper;
        private final CellStyle dateCellStyle;
        private final CellStyle headerCellStyle;

        public CellHelper(Workbook workbook) {
            creationHelper = workbook.getCreationHelper();

            dateCellStyle = workbook.createCellStyle();
            // Dates are shown as m/d/yyyy through the workbook's data-format table.
            dateCellStyle.setDataFormat(creationHelper.createDataFormat().getFormat("m/d/yyyy"));
            String dateFormat =dateCellStyle.getDataFormatString();
            headerCellStyle = workbook.createCellStyle();
            Font headerFont = workbook.createFont();
            headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
            headerCellStyle.setFont(headerFont);
        }
        public void populateCell(Cell cell, Date content){
            if(cell==null){
                return;
            }
            cell.setCellValue(content);
            CellStyle style =dateCellStyle;
            cell.setCellStyle(style);
        }


        public void populateCell(Cell cell, int content){
            if(cell==null){
                return;
            }
            cell.setCellValue(content);
        }

        public void populateCell(Cell cell, String content){
            // A null string leaves the cell blank instead of writing an empty value.
            if(cell==null || content ==null){
                return;
            }
            cell.setCellValue(creationHelper.createRichTextString(content));
        }

        public void populateHeaderCell(Cell cell, String content){
             if(cell==null){
               return;
             }
            // The style is applied after the text, so a null title still gives a bold-styled blank
            // cell.
            populateCell(cell,content);
            cell.setCellStyle(headerCellStyle);
        }
    }



    /**
     * One constant per spreadsheet column, in display order. Each overrides populateCell to copy
     * one record field into its cell, and a true second constructor argument marks the numeric
     * columns summed into the totals row.
     */
    private enum ReportColumn{
        PROJECT_AGREEMENT_ID("Project Agreement Id"){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell,record.id);
            }
        },
        PROJECT("Project"){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell,record.funding);
            }
        },
        COLLABORATOR("Collaborator"){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell,record.collaborator);
            }
        },
        INSTITUTION("Institution")
        {
            @Override
            public void populateCell(CellHelper cellHelper, Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell, record.institution);
            }
        },
        TYPE("Type"){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell,record.virusType);
            }
        },

        STUDY_OBJECTIVE("Study Objective"){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {

                cellHelper.populateCell(cell,record.studyObjective);
            }
        },

        PLANNED_SAMPLES("Planned Samples",true){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell, record.planned);
            }
        },
        RECEIVED_SAMPLES("# Received at JCVI",true){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell, record.received);
            }
        },

        DISCARDED_SAMPLES("# Discarded",true){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell, record.discarded);
            }
        },

        IN_PROGRESS_SAMPLES("# in Progress",true){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell, record.inProgress);
            }
        },

        PUBLISHED_SAMPLES("# Published",true){
            @Override
            public void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record) {
                cellHelper.populateCell(cell, record.published);
            }
        },
        /**
         * Left blank here; createSheet writes the host name and count itself, one row per host.
         */
        HOST("Host"){
            @Override
            public void populateCell(CellHelper cellHelper, Cell cell, ProjectAgreementRecord record) {


            }
        },
        HOST_SAMPLES("# for Host"){
            @Override
            public void populateCell(CellHelper cellHelper, Cell cell, ProjectAgreementRecord record) {


            }
        },
        COLLECTION_STATUS("Collection Status"){
            @Override
            public void populateCell(CellHelper cellHelper, Cell cell, ProjectAgreementRecord record) {

                    cellHelper.populateCell(cell,record.status);

            }
        },
        END_DATE("End Date"){
            @Override
            public void populateCell(CellHelper cellHelper, Cell cell, ProjectAgreementRecord record) {
                 cellHelper.populateCell(cell, record.endDate);
            }
        },
        IS_CEIRS("is CEIRS"){
            @Override
            public void populateCell(CellHelper cellHelper, Cell cell, ProjectAgreementRecord record) {
                // Writes "CEIRS" only when a record is flagged both as containing flu and as
                // CEIRS.
                if (record.isContainsFlu && record.isCEIRS) {
                    cellHelper.populateCell(cell, "CEIRS");
                }

            }
        }
        ;

        private final String header;
        private final boolean total;
        private static final EnumSet<ReportColumn> columnsToTotal;

        private ReportColumn(String title) {
            this(title,false);
        }
        static{
            // Enum static initializers run after all constants are built, so values() is complete
            // here. The set ends up holding PLANNED_SAMPLES through PUBLISHED_SAMPLES.
            columnsToTotal= EnumSet.noneOf(ReportColumn.class);
            for(ReportColumn column : ReportColumn.values()){
                if(column.getGenerateTotal()){
                    columnsToTotal.add(column);
                }
            }
        }
        private ReportColumn(String title,boolean tally){
            this.header=title;
            this.total=tally;
        }
        public abstract void populateCell(CellHelper cellHelper,Cell cell, ProjectAgreementRecord record);
        public boolean getGenerateTotal(){
            return total;
        }
        public String getHeaderTitle(){
            return header;
        }

        /**
         * Returns the shared set itself, so callers must not modify it.
         */
        public static EnumSet<ReportColumn> getColumnsToTotal() {
            return columnsToTotal;
        }
    }

}
