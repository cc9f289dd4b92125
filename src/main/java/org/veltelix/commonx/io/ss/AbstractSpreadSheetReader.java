/*
 * Wraps a Scanner over the input, reads the header in the constructor and then streams rows lazily
 * through an iterator. The header and the rows share the scanner, so the header is consumed first,
 * and each getRowIterator call continues from wherever the scanner stands. Subclasses choose only
 * the separator.
 */
package org.veltelix.commonx.io.ss;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Reads a text spreadsheet whose cells are split by
 * {@link #getColumnSeparator()}. The first line read (after the skipped
 * line, if asked for) names the columns; each later line is a row, given as
 * a map from column name to cell. Blank lines are passed over, and a row
 * shorter than the header has no entry for the missing columns. Reading
 * input with no header line throws a NullPointerException. Without a header
 * (see {@link CSVReader}) the cells are keyed by their column index, "0", "1"...
 */
public abstract class AbstractSpreadSheetReader implements SpreadSheetReader {

	private final Scanner scanner;
	private final String[] columnNames;

	public AbstractSpreadSheetReader(InputStream in) throws IOException {
		this(in, false);
	}

	public AbstractSpreadSheetReader(InputStream in, boolean skipFirstLine) throws IOException {
		// The public constructors always read a header. Only the protected one, used by subclasses
		// that pass their own Scanner, can do without it.
		this(skipLine(new Scanner(in), skipFirstLine), true);
	}

	protected AbstractSpreadSheetReader(Scanner scanner, boolean hasHeader) {
		this.scanner = scanner;
		if (hasHeader) {
			String header = scanner.hasNextLine() ? scanner.nextLine() : null;
			// split runs during construction, so getColumnSeparator is called before the
			// subclass's own fields are set and must not depend on them.
			columnNames = split(header);
		} else {
			columnNames = new String[0];
		}
	}

	private static Scanner skipLine(Scanner scanner, boolean skip) {
		if (skip && scanner.hasNextLine()) {
			scanner.nextLine();
		}
		return scanner;
	}

	protected abstract String getColumnSeparator();

	private String[] split(String line) {
		// The separator is quoted so that it is matched literally, not as a regex. The -1 limit
		// keeps trailing empty cells, so "a,b," has three cells.
		return line.split(Pattern.quote(getColumnSeparator()), -1);
	}

	@Override
	public String[] getColumnNames() {
		// Returns a copy, so callers cannot change the names that key the rows.
		return columnNames.clone();
	}

	@Override
	public Iterator<Map<String, String>> getRowIterator() {
		return new Iterator<Map<String, String>>() {
			// The first non-blank line is read when the iterator is made, one line ahead of
			// next(), so hasNext never reads.
			private String next = nextLine();

			private String nextLine() {
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();
					if (!line.trim().isEmpty()) {
						return line;
					}
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public Map<String, String> next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				String[] cells = split(next);
				next = nextLine();
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < cells.length; i++) {
					// With a header, cells beyond its length are dropped, and with duplicate names
					// the later cell replaces the earlier one. Without a header every cell is
					// keyed by index, so "x,y" gives 0=x and 1=y.
					if (i < columnNames.length) {
						row.put(columnNames[i], cells[i]);
					} else if (columnNames.length == 0) {
						row.put(Integer.toString(i), cells[i]);
					}
				}
				return row;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public void close() throws IOException {
		scanner.close();
	}
}
