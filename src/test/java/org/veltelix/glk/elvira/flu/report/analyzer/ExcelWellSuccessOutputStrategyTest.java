/*
 * Runs the demo main of ExcelWellSuccessOutputStrategy, which writes workbook.xls in the working
 * directory, and reads its "well success" sheet back with Apache POI. It checks well labels,
 * percentage rates and the fill colours of three wells. The file is deleted before and after the
 * run, so a file left by an earlier run cannot make the test pass.
 */
package org.veltelix.glk.elvira.flu.report.analyzer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExcelWellSuccessOutputStrategyTest {

    /** The demo writes ./workbook.xls; rates are percentages and each band gets its own colour. */
    @Test
    public void writesTheDemoWorkbookWithBandedRates() throws Exception {
        File workbook = new File("workbook.xls");
        workbook.delete();
        try {
            ExcelWellSuccessOutputStrategy.main(new String[0]);
            FileInputStream in = new FileInputStream(workbook);
            HSSFSheet sheet = new HSSFWorkbook(in).getSheet("well success");
            // HSSFWorkbook reads the whole stream when it is constructed, so the stream can be
            // closed before the sheet is used.
            in.close();
            // row = plate row * 12 + column: A02 -> 1, A03 -> 2, B05 -> 16
            HSSFCell great = sheet.getRow(1).getCell(1);
            assertEquals("A02(PB2_22_H2N2_1B_662)", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(96.61, great.getNumericCellValue(), 0.01);
            // Rows 1, 2 and 16 hold rates in different bands, so each is expected to have a
            // different fill colour.
            assertEquals(42, great.getCellStyle().getFillForegroundColor());
            assertEquals(45, sheet.getRow(2).getCell(1).getCellStyle().getFillForegroundColor());
            assertEquals(43, sheet.getRow(16).getCell(1).getCellStyle().getFillForegroundColor());
            assertEquals(100, sheet.getRow(16).getCell(3).getNumericCellValue(), 0);
        } finally {
            workbook.delete();
        }
    }
}
