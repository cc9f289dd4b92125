/*
 * Reads an NCBI gapped FASTA file fully into memory with NcbiGappedFastaParser2 and returns the
 * records as a NucleotideSequenceFastaDataStore. The parser hands each defline to the anonymous
 * visitor, whose record visitor stores each finished record under its id. The map is then adapted
 * into the datastore.
 */
package org.veltelix.glk.ncbi;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.fasta.FastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaVisitor;
import org.veltelix.jillion.fasta.FastaVisitorCallback;
import org.veltelix.jillion.fasta.nt.AbstractNucleotideFastaRecordVisitor;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaDataStore;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;

public final class NcbiGappedFastaDataStore {

	private NcbiGappedFastaDataStore(){}
	
	public static NucleotideSequenceFastaDataStore create(File ncbiGappedFastaFile) throws IOException{
		// The LinkedHashMap keeps records in file order.
		final Map<String, NucleotideSequenceFastaRecord> map = new LinkedHashMap<String, NucleotideSequenceFastaRecord>();
		
		FastaVisitor visitor = new FastaVisitor(){

			@Override
			public void visitEnd() {};

			@Override
			public FastaRecordVisitor visitDefline(FastaVisitorCallback callback,
					String id, String optionalComment) {
				return new AbstractNucleotideFastaRecordVisitor(id, optionalComment){

					@Override
					protected void visitRecord(NucleotideSequenceFastaRecord fastaRecord) {
						// A repeated id replaces the earlier record but keeps the first record's
						// position in the order.
						map.put(id, fastaRecord);
						
					}
					
				};
			}
			
		};
		

		new NcbiGappedFastaParser2(ncbiGappedFastaFile).accept(visitor);
		
		return DataStoreUtil.adapt(NucleotideSequenceFastaDataStore.class, map);
	}
}
