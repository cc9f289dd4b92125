/*
 * Builds a spreadsheet report from a list of aspects, splitting each into data loaders that read
 * extents and a cell writer that fills one column. readExtent finds an id for the extent and
 * passes it to every loader. writeRow and writeHeaderRow let each writer create the cell at its
 * own column number, holding either the data for an id or the column title.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ctm.status.viralsequencingreport.ReportAspect.CellWriter;
import org.veltelix.glk.ctm.status.viralsequencingreport.ReportAspect.DataLoader;

public class Report<ID_TYPE> {






    private final List<CellWriter<ID_TYPE>> writers;
    private final DataRetriever<ID_TYPE> idRetriever;
    private final List<DataLoader<ID_TYPE, ?>> dataLoaders;


    public Report(List<ReportAspect<ID_TYPE,?,?>> reportAspects, DataRetriever<ID_TYPE> idDataRetriever){
        this.idRetriever= idDataRetriever;
        // A loader shared by several aspects is kept once (by equals), in first-seen order, so
        // each extent is read by it only once.
        List<DataLoader<ID_TYPE, ?>> loaders = new ArrayList<DataLoader<ID_TYPE, ?>>();
        for(ReportAspect<ID_TYPE,?,?> aspect : reportAspects){
            for(DataLoader<ID_TYPE,?> loader : aspect.getDataLoaders()){
                if(!loaders.contains(loader)){
                    loaders.add(loader);
                }
            }
        }
        this.dataLoaders=loaders;
        List<CellWriter<ID_TYPE>> cellWriters = new ArrayList<CellWriter<ID_TYPE>>();
        // Aspects with no writer add only loaders; writers are not deduplicated.
        for(ReportAspect<ID_TYPE,?,?> aspect : reportAspects){
            CellWriter<ID_TYPE> writer =aspect.getCellWriter();
            if(writer !=null) {
                cellWriters.add(writer);
            }
        }
        this.writers=cellWriters;
    }

    public  void readExtent(DBHelpers helpers, Extent extent) throws ValidationException {

        // The id is found once per extent and shared by all loaders.
        ID_TYPE id=idRetriever.retrieveData(helpers, extent);
        for(DataLoader<ID_TYPE,?> dataLoader : dataLoaders){
            dataLoader.readExtent(id, helpers,extent);
        }
    }



    public void writeRow(ID_TYPE id, ExcelHelper helper, Row row){

        for(CellWriter<ID_TYPE> writer : writers){
            Cell cell =row.createCell(writer.getColumnNumber());
            writer.writeCell(id,helper,cell);

        }

    }

    public void writeHeaderRow(ExcelHelper helper, Row row) {

        for(CellWriter<ID_TYPE> writer : writers){
            Cell cell = row.createCell(writer.getColumnNumber());
            helper.populateCell(cell, writer.getColumnName());
            helper.setStyle(cell, "header");

        }
    }

}
