/*
 * Wraps a CSVReader that reads an input stream after its first line has been discarded, and
 * forwards close, column names and row iteration to that reader unchanged. The wrapped reader is
 * built in the constructor and owned by this object, so closing this object closes it.
 */
package org.veltelix.commonx.jlims.dataDelivery;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.veltelix.commonx.io.ss.CSVReader;
import org.veltelix.commonx.io.ss.SpreadSheetReader;

public class JlimsCsvReader implements SpreadSheetReader{

	private final SpreadSheetReader reader;

	public JlimsCsvReader(InputStream in) throws IOException {
        Scanner scanner = new Scanner(in);
        //skip the first line before handing
        //the rest to the CSV reader
        scanner.nextLine();  

        try{
        	 reader= new CSVReader(scanner, true);
        }catch(NullPointerException e){
        	throw new IOException("error trying to read barcode manifest, barocde probably doesn't exist",e);
        }
	}
	
	@Override
	public void close() throws IOException {
		reader.close();
	}

	@Override
	public String[] getColumnNames() {
		return reader.getColumnNames();
	}

	@Override
	public Iterator<Map<String, String>> getRowIterator() {
		return reader.getRowIterator();
	}

}
