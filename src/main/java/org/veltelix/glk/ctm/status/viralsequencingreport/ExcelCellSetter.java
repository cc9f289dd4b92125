package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The <code>ExcelCellSetter</code> interface defines the operations needed to set the value of an individual Cell based on 
 * the contents of some type <RECORD_TYPE>.
 *
 * @param <RECORD_TYPE> The type of the data to extract the contents from and to place the contents
 * into a cell.
 */
public interface ExcelCellSetter<RECORD_TYPE> {
	/**
	 * Default ExcelHelper for one Workbook. The bold header style and the m/d/yyyy date style are
	 * created once here, because POI styles belong to the workbook that made them and a workbook
	 * holds a limited number.
	 */
	public static class BasicExcelHelper implements ExcelHelper{
		public final static String DATE_STYLE = "date";
		public final static String HEADER_STYLE = "header";

		private final Map<String, CellStyle> styles;
		private final CreationHelper creationHelper;
		
		public BasicExcelHelper(Workbook workbook){
			this.creationHelper = workbook.getCreationHelper();

			CellStyle dateCellStyle = workbook.createCellStyle();
			dateCellStyle.setDataFormat(creationHelper.createDataFormat().getFormat("m/d/yyyy"));
			dateCellStyle.getDataFormatString();

			CellStyle headerCellStyle = workbook.createCellStyle();
			Font headerFont = workbook.createFont();
			headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			headerCellStyle.setFont(headerFont);

			this.styles = new HashMap<String, CellStyle>();
			this.styles.put(DATE_STYLE, dateCellStyle);
			this.styles.put(HEADER_STYLE, headerCellStyle);

		}
		
		/**
		 * Dates always get DATE_STYLE. Without a date format, Excel shows the raw serial day
		 * number.
		 */
		public void populateCell(Cell cell, Date content){
			if (cell == null)
				return;
			cell.setCellValue(content);
			setStyle(cell, DATE_STYLE);
		}
		
		@Override
		public void populateCell(Cell cell, String content){
			// Null content leaves the cell as it was instead of blanking it.
			if (cell == null || content == null)
				return;
			cell.setCellValue(creationHelper.createRichTextString(content));
		}
		
		public void populateCell(Cell cell, int content){
			if (cell == null)
				return;
			cell.setCellValue(content);
		}
		
		/**
		 * Only DATE_STYLE and HEADER_STYLE exist. Any other name throws IllegalArgumentException.
		 */
		public void setStyle(Cell cell, String styleName) throws IllegalArgumentException{
			CellStyle style = styles.get(styleName);
			if (style == null)
				throw new IllegalArgumentException("Unknown style: "+styleName);
			cell.setCellStyle(style);
		}
		
		/**
		 * Returns a new array each call; its order follows the HashMap and is not fixed.
		 */
		public String[] getStyles(){
			return styles.keySet().toArray(new String[styles.size()]);
		}
	}
	/**
	 * Places the given <code>content</code> into <code>cell</code> using the
	 * given <code>helper</code>.
	 * @param helper The ExcelHelper used to populate the cell.
	 * @param cell The cell to set.
	 * @param content The data to place into the cell.
	 */
	public void setCell(ExcelHelper helper,Cell cell, RECORD_TYPE content);

}
