/*
 * Writes a map of well success figures into a one-sheet Excel workbook named workbook.xls in the
 * working directory. Each well becomes one row, placed by its plate position rather than by map
 * order. A row holds the well's label, its success percentage with a fill colour chosen by band,
 * its success count and its attempt count. Styles are created in setupStyles for each new workbook
 * before any row is written, because cell styles belong to the workbook that made them.
 */
package org.veltelix.glk.elvira.flu.report.analyzer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.WellSuccess;

public class ExcelWellSuccessOutputStrategy implements WellSuccessOutputStrategy {
    /**
     * Band fill styles set by setupStyles for the current workbook; they stay null until
     * outputWellSuccess runs.
     */
    private HSSFCellStyle goodStyle;
    private HSSFCellStyle greatStyle;
    private HSSFCellStyle okStyle;
    private HSSFCellStyle notOkStyle;
    private HSSFCellStyle badStyle;
    private HSSFCellStyle plainStyle;

    /**
     * I/O errors are printed to standard error and not rethrown.
     */
    public void outputWellSuccess(Map<Well, WellSuccess> wellSuccessMap) {

        try {
            FileOutputStream out = new FileOutputStream("workbook.xls");
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();
            // The sheet just created is at index 0 because the workbook is new.
            workbook.setSheetName(0, "well success");
            // Must run before writeRow, which reads the style fields.
            setupStyles(workbook);
            for (Well well : wellSuccessMap.keySet()) {
                writeRow(sheet, well, wellSuccessMap.get(well));
            }
            workbook.write(out);
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void setupStyles(HSSFWorkbook workbook) {
        plainStyle = workbook.createCellStyle();
        createBadStyle(workbook);
        createNotOkStyle(workbook);
        createOkStyle(workbook);
        createGoodStyle(workbook);
        createGreatStyle(workbook);
    }

    private void createGoodStyle(HSSFWorkbook workbook) {
        goodStyle = createHighLightStyle(workbook, (short) 44);
    }

    private void createGreatStyle(HSSFWorkbook workbook) {
        greatStyle = createHighLightStyle(workbook, (short) 42);
    }

    private void createOkStyle(HSSFWorkbook workbook) {
        okStyle = createHighLightStyle(workbook, (short) 43);
    }

    private void createBadStyle(HSSFWorkbook workbook) {
        badStyle = createHighLightStyle(workbook, (short) 45);
    }

    private void createNotOkStyle(HSSFWorkbook workbook) {
        notOkStyle = createHighLightStyle(workbook, (short) 47);
    }

    /**
     * A solid fill pattern makes the foreground colour fill the whole cell; the colour argument is
     * used as a palette index as given.
     */
    private HSSFCellStyle createHighLightStyle(HSSFWorkbook workbook, short color) {
        HSSFCellStyle style = workbook.createCellStyle();
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

        style.setFillForegroundColor(color);
        return style;
    }

    private void writeRow(HSSFSheet sheet, Well well, WellSuccess wellSuccess) {
        short rowNum = calculateRowNum(well);
        HSSFRow row = sheet.createRow(rowNum);
        HSSFCell cell = row.createCell(0);

        // Column 0 holds the well label followed by its cloning system name in parentheses.
        cell.setCellValue(new HSSFRichTextString(well.translate() + "(" + well.getCloningSystem().getName() + ")"));


        // Column 1 holds the banded percentage; columns 2 and 3 hold the success and attempt
        // counts.
        writeSuccessPercentage(wellSuccess, row);
        cell = row.createCell(2);
        cell.setCellValue(wellSuccess.getSuccess().getSuccessCount());

        cell = row.createCell(3);
        cell.setCellValue(wellSuccess.getSuccess().getAttemptCount());


    }

    private void writeSuccessPercentage(WellSuccess wellSuccess, HSSFRow row) {
        HSSFCell cell = row.createCell(1);
        // The rate is scaled to a percentage before banding, so the thresholds in
        // computeSuccessStyle are in percent.
        double successRate = wellSuccess.getSuccess().getSuccessRate() * 100;

        cell.setCellStyle(computeSuccessStyle(successRate));

        cell.setCellValue(successRate);
    }

    /**
     * Lower bounds are inclusive: below 50 is bad, 50 up to 65 is not ok, 65 up to 80 is ok, 80 up
     * to 90 is good, and 90 or more is great. For example, 60 falls in notOk, and exactly 80 falls
     * in good.
     */
    private HSSFCellStyle computeSuccessStyle(double successRate) {

        if(successRate<50){
            return badStyle;
        }else if(successRate<65){
            return notOkStyle;
        }else if(successRate<80){
            return okStyle;
        }else if(successRate<90){
            return goodStyle;
        }else{
            return greatStyle;
        }
    }

    /**
     * Row-major index with 12 wells per plate row: row 1, column 4 gives 1*12+4 = 16, and row 0,
     * column 1 gives 1.
     */
    private short calculateRowNum(Well well) {
        return (short) (well.getRow() * 12 + well.getColumn());
    }

    /**
     * Builds five wells over two plate rows, names their cloning systems after colour bands, and
     * writes them to workbook.xls. The wells b04 and b05 land on sheet rows 16 and 17.
     */
    public static void main(String[] args) {
        ExcelWellSuccessOutputStrategy output = new ExcelWellSuccessOutputStrategy();
        Well a01 = new Well();
        a01.setColumn(1);
        a01.setRow(0);
        CloningSystem a01System = new CloningSystem();
        a01System.setName("PB2_22_H2N2_1B_662");
        a01.setCloningSystem(a01System);
        WellSuccess a01success = new WellSuccess(a01, new DefaultSuccess(114, 118));
        Well a02 = new Well();
        a02.setColumn(2);
        a02.setRow(0);
        CloningSystem a02System = new CloningSystem();
        a02System.setName("bad");
        a02.setCloningSystem(a02System);
        WellSuccess a02success = new WellSuccess(a02, new DefaultSuccess(30, 100));


        Well a03 = new Well();
        a03.setColumn(3);
        a03.setRow(0);
        CloningSystem a03System = new CloningSystem();
        a03System.setName("not_ok");
        a03.setCloningSystem(a03System);
        WellSuccess a03success = new WellSuccess(a03, new DefaultSuccess(60, 100));

        Well b04 = new Well();
        b04.setColumn(4);
        b04.setRow(1);
        CloningSystem b04System = new CloningSystem();
        b04System.setName("ok");
        b04.setCloningSystem(b04System);
        WellSuccess b04success = new WellSuccess(b04, new DefaultSuccess(70, 100));

        Well b05 = new Well();
        b05.setColumn(5);
        b05.setRow(1);
        CloningSystem b05System = new CloningSystem();
        b05System.setName("good");
        b05.setCloningSystem(b05System);
        WellSuccess b05success = new WellSuccess(b05, new DefaultSuccess(82, 100));

        Map<Well, WellSuccess> map = new LinkedHashMap<Well, WellSuccess>();
        map.put(a01, a01success);
        map.put(a02, a02success);
        map.put(a03, a03success);
        map.put(b04, b04success);
        map.put(b05, b05success);
        output.outputWellSuccess(map);
    }
}
