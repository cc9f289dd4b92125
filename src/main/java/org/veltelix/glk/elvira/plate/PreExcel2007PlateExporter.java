/*
 * Spreadsheet exporter backed by an HSSFWorkbook, which Apache POI writes in the older binary .xls
 * format.
 */
package org.veltelix.glk.elvira.plate;

import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PreExcel2007PlateExporter extends AbstractExcelPlateExporter {

    public PreExcel2007PlateExporter(OutputStream outputStream, PrimerNameStrategy primerNameStrategy) {
        super(new HSSFWorkbook(), outputStream, primerNameStrategy);
    }

    
}
