/*
 * Supplies ExcelCellSetter implementations that write a collated value into a cell through an
 * ExcelHelper. Each one that writes skips null content, which leaves the cell unwritten. The tally
 * setter writes a single subtotal, and CEIRSCellSetter keeps a flag across calls.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.veltelix.glk.util.Tally;

public class ExcelCellSetterFactory {

	/**
	 * For columns whose values are loaded but whose cells must stay unwritten.
	 */
	public static <RECORD_TYPE> ExcelCellSetter<RECORD_TYPE> getNopExcelCellSetter(){
		return new ExcelCellSetter<RECORD_TYPE>(){

			@Override
			public void setCell(ExcelHelper helper, Cell cell,RECORD_TYPE content) {
				//do nothing
			}
			
		};
	}
	
	public static ExcelCellSetter<String> getStringExcelCellSetter(){
		return new ExcelCellSetter<String>(){

			@Override
			public void setCell(ExcelHelper helper, Cell cell, String content) {
				if (content != null)
					helper.populateCell(cell, content);
			}
			
		};
	}
	
	public static ExcelCellSetter<Integer> getNumberExcelCellSetter(){
		return new ExcelCellSetter<Integer>(){

			@Override
			public void setCell(ExcelHelper helper, Cell cell, Integer content) {
				if (content != null)
					helper.populateCell(cell, content.intValue());
			}
			
		};
	}
	
	public static ExcelCellSetter<Date> getDateExcelCellSetter(){
		return new ExcelCellSetter<Date>(){

			@Override
			public void setCell(ExcelHelper helper, Cell cell, Date content) {
				if (content != null)
					helper.populateCell(cell, content);
			}
			
		};
	}
	
	public static <SUBTYPE> ExcelCellSetter<Tally<SUBTYPE>> getTallySubtotalCellSetter(final SUBTYPE type){
		return new ExcelCellSetter<Tally<SUBTYPE>>(){

			@Override
			public void setCell(ExcelHelper helper, Cell cell, Tally<SUBTYPE> content) {
				// A null or empty tally leaves the cell unwritten; otherwise the subtotal for the
				// captured key is written as an int.
				if (content != null && !content.isEmpty()){
					int value = content.getSubtotal(type);
					helper.populateCell(cell, value);
				}
			}
			
		};
	}
	
	public static CEIRSCellSetter getCEIRSCellSetter(){
		return new CEIRSCellSetter();
	}
	
	/**
	 * Stateful: the flag starts false and turns true only after a call with true content, so false
	 * or null content writes nothing and leaves it unchanged.
	 */
	public static class CEIRSCellSetter implements ExcelCellSetter<Boolean>{
		private boolean hasBeenCalled=false;
		public void setCell(ExcelHelper helper, Cell cell, Boolean content){
			if (content != null){
				if (content){
					helper.populateCell(cell, "CEIRS");
					hasBeenCalled=true;
				}
			}
		}
		public boolean isAtLeastOneSampleCEIRS(){
			return hasBeenCalled;
		}
	}
}
