/*
 * Streams an NCBI gapped FASTA file to a FastaVisitor line by line. Each defline opens a record,
 * and the lines after it go to that record's visitor. Inside a record, a '>?count' line is a gap
 * and is sent as a body line of that many N. A record ends at the next real defline or at the end
 * of input. If visitDefline returns null, that record's lines are skipped.
 */
package org.veltelix.glk.ncbi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.veltelix.jillion.fasta.FastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaUtil;
import org.veltelix.jillion.fasta.FastaVisitor;
import org.veltelix.jillion.fasta.FastaVisitorCallback;

public class NcbiGappedFastaParser2 {

	
	private static final Pattern GAP_PATTERN = Pattern.compile(">\\?(\\d+)");
	private final File ncbiGappedFastaFile;
	/**
	 * The file is not opened here; each accept opens it anew, so a missing file fails at accept.
	 */
	public NcbiGappedFastaParser2(File ncbiGappedFastaFile) throws FileNotFoundException{		
		this.ncbiGappedFastaFile = ncbiGappedFastaFile;
	}
	public void accept(FastaVisitor visitor) throws IOException{
		if(visitor ==null){
			throw new NullPointerException("visitor can not be null");
		}
		InputStream in =new FileInputStream(ncbiGappedFastaFile);
		boolean inScaffold=false;
		Scanner parser = new Scanner(in);
		try{
		
		FastaRecordVisitor recordVisitor=null;
		NcbiGappedFastaVisitorCallback callback = new NcbiGappedFastaVisitorCallback();
		while(callback.keepParsing() && parser.hasNextLine()){
		
			String line = parser.nextLine();			
			if(line.startsWith(">")){
				// Gap lines count only after a first defline; before one, a '>?' line opens a
				// record instead.
				if(inScaffold){
					Matcher gapMatcher = GAP_PATTERN.matcher(line);
					if(gapMatcher.find()){
						if(recordVisitor !=null){
							int gapSize = Integer.parseInt(gapMatcher.group(1));
							
							// For '>?5', gapSize is 5 and five NUL chars become 'NNNNN'; a size
							// too large for an int throws NumberFormatException.
							String gap = new String(new char[gapSize]).replace("\0", "N");
							recordVisitor.visitBodyLine(gap);
						}
						continue;
					}
					//if we are here then we have found a new defline so end the old scaffold record 
					if(recordVisitor!=null){
						recordVisitor.visitEnd();
					}
				}
				inScaffold=true;
				recordVisitor = visitor.visitDefline(callback, FastaUtil.parseIdFromDefLine(line), FastaUtil.parseCommentFromDefLine(line));						
			}else{
				if(recordVisitor !=null){
					recordVisitor.visitBodyLine(line);
				}
			}		
		}
		//if we are done reading the file and still parsing 
		//end the last record.
		if(inScaffold && recordVisitor !=null){
			recordVisitor.visitEnd();
		}
		visitor.visitEnd();
		}finally{
			parser.close();
		}
	}
	
	private static class NcbiGappedFastaVisitorCallback implements FastaVisitorCallback{

		private volatile boolean keepParsing=true;
		@Override
		public void stopParsing() {
			// Checked only between lines, so the line currently being handled is finished first.
			keepParsing=false;
		}

		@Override
		public final boolean keepParsing() {
			return keepParsing;
		}

		@Override
		public boolean canCreateMemento() {
			return false;
		}
		@Override
		public FastaVisitorMemento createMemento() {
			throw new UnsupportedOperationException("can not create memento");
		}
		
	}
}
