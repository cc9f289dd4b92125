/*
 * Writes plate wells as rows of a spreadsheet workbook, one sheet per plate, taking primer names
 * from a pluggable naming strategy and sequences from each well's representative trim sequences.
 * Subclasses only choose the workbook type. beginNewPlate must run before exportWell for that
 * plate, since rows go to the sheet it creates. The whole workbook is written out only on close.
 */
package org.veltelix.glk.elvira.plate;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.Well;

public abstract class AbstractExcelPlateExporter implements PlateExporter{

    private final Workbook workbook; 
    
    private final CreationHelper creationHelper;
    private final OutputStream outputStream;
    /**
     * Sheet and next row index for the plate in progress; each beginNewPlate replaces both.
     */
    private Sheet currentSheet=null;
    private int currentRow=0;
    private final PrimerNameStrategy primerNameStrategy;
    
    public AbstractExcelPlateExporter(Workbook workbook,OutputStream outputStream, PrimerNameStrategy primerNameStrategy){
        this.workbook = workbook;
        this.outputStream = outputStream;
        this.primerNameStrategy=primerNameStrategy;
        creationHelper = workbook.getCreationHelper();
    }
    @Override
    public void close() throws IOException {
        // Nothing reaches the stream until here, so all sheets are written in one pass and the
        // stream is then closed.
        workbook.write(outputStream);
        outputStream.close();        
    }

    @Override
    public void beginNewPlate(String plateName) {
        
        currentSheet = workbook.createSheet(plateName);
        createHeader();
        //start after header
        currentRow=1;
    }
    
    private void createHeader(){
        Row headerRow = currentSheet.createRow(0);
        headerRow.createCell(0).setCellValue(creationHelper.createRichTextString("Well"));
        headerRow.createCell(1).setCellValue(creationHelper.createRichTextString("Forward Primer Name"));
        headerRow.createCell(2).setCellValue(creationHelper.createRichTextString("Forward Primer Sequence"));
        headerRow.createCell(3).setCellValue(creationHelper.createRichTextString("Reverse Primer Name"));
        headerRow.createCell(4).setCellValue(creationHelper.createRichTextString("Reverse Primer Sequence"));
    }

    @Override
    public void exportWell(Well well) {
        Row row = currentSheet.createRow(currentRow);
        row.createCell(0).setCellValue(creationHelper.createRichTextString(well.getName()));
        
        final CloningSystem cs = well.getCloningSystem();
        // A well with no cloning system gets only its name and EMPTY in the forward-name column;
        // the other three columns stay blank.
        if(cs==null){
            row.createCell(1).setCellValue(creationHelper.createRichTextString("EMPTY"));
        }else{
            final TrimSequence forward = cs.getRepresentativeTrimSequence(SequenceDirection.FORWARD);
            final TrimSequence reverse = cs.getRepresentativeTrimSequence(SequenceDirection.REVERSE);
            // The naming strategy is only asked for wells that have a cloning system.
            row.createCell(1).setCellValue(creationHelper.createRichTextString(primerNameStrategy.getPrimerNameFor(well, SequenceDirection.FORWARD)));
            row.createCell(2).setCellValue(creationHelper.createRichTextString(forward.getSequence()));
            row.createCell(3).setCellValue(creationHelper.createRichTextString(primerNameStrategy.getPrimerNameFor(well, SequenceDirection.REVERSE)));
            row.createCell(4).setCellValue(creationHelper.createRichTextString(reverse.getSequence()));
        }
        // Each well takes one row, so the third well of a plate lands in row 3, below the header
        // in row 0.
        currentRow++;        
    }

    @Override
    public void endPlate() {
       //no-op        
    }
    
    
}
