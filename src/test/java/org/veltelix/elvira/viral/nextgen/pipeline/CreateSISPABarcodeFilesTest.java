/*
 * Writes a small .xls of barcode rows to a temporary folder, runs CreateSISPABarcodeFiles.main on
 * it, and compares the metadata and pattern files it writes under root/pool1 with exact expected
 * text.
 */
package org.veltelix.elvira.viral.nextgen.pipeline;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateSISPABarcodeFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesMetadataAndPatternFilesSortedByBarcode() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        // Rows 0 and 1 hold only headers, and the expected files contain just the three data rows
        // after them.
        sheet.createRow(0).createCell(0).setCellValue("header");
        sheet.createRow(1).createCell(0).setCellValue("header");
        addRow(sheet, 2, "giv", "DQ", "1002", "B2", "", "Sample", "no", "BC02", "TTGCAAGC");
        addRow(sheet, 3, "giv", "DQ", "1001", "B1", "Influenza A", "Positive control", "Yes", "BC01", "ACGRTACG");
        addRow(sheet, 4, "giv", "SW", "1003", "B3", "Influenza B", "", "no", "BC03", "ACGTACGT");
        File excel = tmp.newFile("barcodes.xls");
        FileOutputStream out = new FileOutputStream(excel);
        workbook.write(out);
        out.close();
        File root = tmp.newFolder("root");

        CreateSISPABarcodeFiles.main(new String[] {"-name", "pool1", "-i", excel.getPath(), "-root", root.getPath()});

        File pool = new File(root, "pool1");
        // Rows come out sorted by barcode even though BC02 was added first; a blank organism
        // becomes UNKNOWN, Positive control becomes POSCTRL, a blank type takes the collection (SW
        // for BC03), and the Sanger flag is upper-cased.
        assertEquals("BC01\tACGRTACG\t1001\tB1\tInfluenza A\tgiv\tPOSCTRL\tYES\n"
                + "BC02\tTTGCAAGC\t1002\tB2\tUNKNOWN\tgiv\tDQ\tNO\n"
                + "BC03\tACGTACGT\t1003\tB3\tInfluenza B\tgiv\tSW\tNO\n",
                read(new File(pool, "barcode_metadata_from_GLK.txt")));
        // Each barcode becomes a two-line pattern entry: a header with mismatch=2, then the
        // sequence, with the R in BC01 left as it is.
        assertEquals(">BC01 <mismatch=2>\nACGRTACG\n>BC02 <mismatch=2>\nTTGCAAGC\n>BC03 <mismatch=2>\nACGTACGT\n",
                read(new File(pool, "barcode_metadata_from_GLK.txt.pat")));
    }

    private static void addRow(Sheet sheet, int index, String projectDb, String collection, String sampleId,
            String blinded, String organism, String type, String sanger, String barcode, String sequence) {
        Row row = sheet.createRow(index);
        // Columns 5 to 7 stay blank, so type, Sanger flag, barcode and sequence go in columns 8 to
        // 11; an empty argument creates no cell at all, as with BC02's organism.
        String[] cells = {projectDb, collection, sampleId, blinded, organism, "", "", "", type, sanger, barcode, sequence};
        for (int i = 0; i < cells.length; i++) {
            if (!cells[i].isEmpty()) {
                row.createCell(i).setCellValue(cells[i]);
            }
        }
    }

    private static String read(File f) throws Exception {
        // Carriage returns are removed so the comparison holds whatever line separator the files
        // were written with.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r", "");
    }
}
