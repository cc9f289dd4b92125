/*
 * Static helpers that test a POI cell for content and read it as an int, whether it holds a number
 * or text.
 */
package org.veltelix.glk.util;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Reads values from spreadsheet cells.
 */
public final class ExcelFileUtils
{
    private ExcelFileUtils()
    {
    }

    /**
     * False for a missing cell, a blank cell, or text that is only whitespace.
     */
    public static boolean hasValue(Cell cell)
    {
        if (cell == null)
        {
            return false;
        }
        switch (cell.getCellType())
        {
            case Cell.CELL_TYPE_BLANK:
                return false;
            case Cell.CELL_TYPE_STRING:
                return !cell.getRichStringCellValue().getString().trim().isEmpty();
            default:
                // Numeric, boolean, formula and error cells all count as holding a value.
                return true;
        }
    }

    /**
     * A numeric cell is truncated to an int; a text cell is parsed.
     */
    public static int getIntValueFrom(Cell cell)
    {
        // The cell must not be null. Text is trimmed and then parsed, so " 12 " gives 12 and "1.5"
        // throws NumberFormatException.
        if (cell.getCellType() == Cell.CELL_TYPE_STRING)
        {
            return Integer.parseInt(cell.getRichStringCellValue().getString().trim());
        }
        // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
        return (int) cell.getNumericCellValue();
    }
}
