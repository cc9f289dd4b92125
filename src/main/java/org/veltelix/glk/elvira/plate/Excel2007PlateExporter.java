/*
 * Spreadsheet exporter backed by an XSSFWorkbook, which Apache POI writes in the .xlsx format.
 */
package org.veltelix.glk.elvira.plate;

import java.io.OutputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2007PlateExporter extends AbstractExcelPlateExporter{

    public Excel2007PlateExporter(OutputStream outputStream, PrimerNameStrategy primerNameStrategy) {
        super(new XSSFWorkbook(), outputStream, primerNameStrategy);
    }

    
}
