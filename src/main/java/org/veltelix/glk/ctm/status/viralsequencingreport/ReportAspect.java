package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.veltelix.glk.Extent;

/**
 * <code>ReportAspect</code> is a higher level
 * abstraction that manages the data
 * loading and cell writing more smoothly.
 * Just add all of the aspects to a report and the report will do the rest.
 * 
 * @param <ID_TYPE> the type of ID.
 * @param <RECORD_TYPE> the data type data corresponding to one data record.
 * @param <DATA_STORE_TYPE> the data type of the stuff to read in from atomic records.
 */
public class ReportAspect<ID_TYPE, RECORD_TYPE, DATA_STORE_TYPE> {

	private final DataLoader<ID_TYPE, RECORD_TYPE> loader;
	private final CellWriter<ID_TYPE> writer;

	/**
	 * Wraps the retriever and collator in a new DataLoaderImpl, so this aspect gets a loader of
	 * its own that no other aspect shares.
	 */
	public ReportAspect( String columnName, int column, 
			DataRetriever<DATA_STORE_TYPE> dataRetriever,
			DataCollator<RECORD_TYPE, DATA_STORE_TYPE> dataCollator,
			ExcelCellSetter<RECORD_TYPE> excelCellSetter) {
		this(columnName,column,
				new DataLoaderImpl<ID_TYPE, RECORD_TYPE, DATA_STORE_TYPE>(dataRetriever, dataCollator),
				excelCellSetter);
	}

	/**
	 * The one loader is both reported by getDataLoaders and read by the cell writer. Passing one
	 * loader to several aspects lets their columns share one record per ID.
	 */
	public ReportAspect(String columnName, int column,
			DataLoader<ID_TYPE, RECORD_TYPE> dataLoader,
			ExcelCellSetter<RECORD_TYPE> excelCellSetter) {
		loader = dataLoader;
		writer = new CellWriterImpl<ID_TYPE, RECORD_TYPE>(columnName,column,dataLoader,excelCellSetter
				);
	}

	/**
	 * Delegates to the loader. For DataLoaderImpl this is a one-element set holding the loader
	 * itself.
	 */
	public Collection<DataLoader<ID_TYPE, ?>> getDataLoaders() {

		return loader.getDataLoaders();
	}

	public CellWriter<ID_TYPE> getCellWriter(){
		return writer;
	}

	
	/**
	 * <code>DataLoader</code> manages calls
	 * to DataRetrievers and provides
	 * a way for retrieving the built
	 * record data structure.  Normally, 
	 * each span in a row will have its
	 * own record data structure
	 * so that it can be used by
	 * multiple cells across multiple columns. 
	 *
	 * @param <ID_TYPE>
	 * @param <RECORD_TYPE>
	 */
	public interface DataLoader<ID_TYPE, RECORD_TYPE>{
		void readExtent(ID_TYPE id, DBHelpers helpers, Extent extent) throws ValidationException;
		
		RECORD_TYPE getRecordFor(ID_TYPE id);

		Collection<DataLoader<ID_TYPE, ?>> getDataLoaders();
	}
	
	/**
	 * Keeps one collator instance per ID, and every readExtent call for that ID feeds the same
	 * instance. A record therefore gathers data from all extents read for its ID.
	 */
	public static class DataLoaderImpl<ID_TYPE, RECORD_TYPE, DATA_STORE_TYPE> implements DataLoader<ID_TYPE, RECORD_TYPE>{
		
		private final Map<ID_TYPE,DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE>> recordBuilders;
		private final DataRetriever<DATA_STORE_TYPE> retriever;
		private final DataCollator<RECORD_TYPE, DATA_STORE_TYPE> builder;

		public DataLoaderImpl(DataRetriever<DATA_STORE_TYPE> dataRetriever, 
				DataCollator<RECORD_TYPE, DATA_STORE_TYPE> builderInstanceClass){
			recordBuilders = new HashMap<ID_TYPE, DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE>>();
			retriever=dataRetriever;
			builder =builderInstanceClass;
		}
		@Override
		public void readExtent(ID_TYPE id, DBHelpers helpers, Extent extent)
				throws ValidationException {
			// The builder is fetched or created first, so an ID gets a builder even if
			// retrieveData then throws.
			DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE> recordBuilder = getRecordBuilderForID(id);
			recordBuilder.updateRecord(retriever.retrieveData(helpers, extent));
		}


		/**
		 * Creates and stores a collator instance the first time an ID is seen. Later calls return
		 * that same instance.
		 */
		private DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE> getRecordBuilderForID(
				ID_TYPE id) {
			DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE> recordBuilder = recordBuilders.get(id);
			if(recordBuilder ==null){
				recordBuilder = builder.createInstance();
				recordBuilders.put(id, recordBuilder);
			}
			return recordBuilder;
		}

		/**
		 * An ID that was never read still gets a new collator instance here, so build() runs on an
		 * instance that received no data.
		 */
		@Override
		public RECORD_TYPE getRecordFor(ID_TYPE id) {
			DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE> recordBuilder = getRecordBuilderForID(id);
			return recordBuilder.build();

		}
		@Override
		public Collection<DataLoader<ID_TYPE, ?>> getDataLoaders() {
			// Returning a set lets a report merge the sets of several aspects. DataLoaderImpl
			// keeps identity equality, so a loader shared by aspects appears once.
			Collection<DataLoader<ID_TYPE, ?>> collection = new HashSet<DataLoader<ID_TYPE,?>>();
			collection.add(this);
			return collection;			
		}
	}
	
	
	public static <ID_TYPE,	 RECORD_TYPE, DATA_STORE_TYPE> DataLoader<ID_TYPE, RECORD_TYPE> createDataLoader(
			DataRetriever<DATA_STORE_TYPE> dataRetriever,
			DataCollator<RECORD_TYPE, DATA_STORE_TYPE> dataCollator){
		
		return new DataLoaderImpl<ID_TYPE, RECORD_TYPE, DATA_STORE_TYPE>(dataRetriever, dataCollator);
	}

	
	/**
	 * A <code>CellWriter</code> is responsible for writing a value into the
	 * cell with a given column 
	 *
	 * @param <ID_TYPE>
	 */
	public interface CellWriter<ID_TYPE>{
		String getColumnName();
		
		int getColumnNumber();
		
		/**
		 * Write the value corresponding to the given ID into the given Cell, using the given ExcelHelper
		 * and the the sheet and row stored in the Cell.
		 * @param id
		 * @param helper
		 * @param cell
		 */
		void writeCell(ID_TYPE id,ExcelHelper helper, Cell cell);
	}
	
	public static class CellWriterImpl<ID_TYPE, RECORD_TYPE> implements CellWriter<ID_TYPE>{
		private final int col;
		private final String name;
		private final DataLoader<ID_TYPE, RECORD_TYPE> loader;
		private final ExcelCellSetter<RECORD_TYPE> cellSetter;
		
		public CellWriterImpl(String columnName, int columnNumber,
				DataLoader<ID_TYPE, RECORD_TYPE> dataLoader,
				ExcelCellSetter<RECORD_TYPE> excelCellSetter) {
			name=columnName;
			col = columnNumber;
			loader =dataLoader;
			cellSetter =excelCellSetter;
		}

		@Override
		public String getColumnName() {
			return name;
		}
		@Override
		public int getColumnNumber() {
			return col;
		}

		@Override
		public void writeCell(ID_TYPE id, ExcelHelper helper,
				Cell cell) {
			// The loader is asked for the record on every write, so each cell calls build() again.
			RECORD_TYPE value = loader.getRecordFor(id);
			cellSetter.setCell(helper, cell, value);
		}
		
	}
}
