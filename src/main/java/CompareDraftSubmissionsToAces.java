/*
 * Scans a submission tree of project directories, each holding collection directories, and checks
 * every DRAFT.tar.gz found there. Each tar entry's base name is looked up as a sample's
 * blinded_number. The sorted ungapped sequence lengths of the entry's FASTA are then compared with
 * those of the sample's latest assembly, which is either a consensus FASTA beside the ace file or
 * the ace contigs themselves. Mismatches are logged to errOut, and both files are copied under a
 * per-collection output directory. Unparseable entries are saved as .err files. The two report
 * streams are shared by all projects, while each project opens its own database session and closes
 * it after all of its collections are done.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.hibernate.Session;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.nextgen.DefaultElviraTuple;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitorContigBuilder;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.FileUtil;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.AbstractFastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaFileParser;
import org.veltelix.jillion.fasta.FastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaVisitor;
import org.veltelix.jillion.fasta.FastaVisitorCallback;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaDataStore;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaFileDataStoreBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;

public class CompareDraftSubmissionsToAces {

	/**
	 * Keeps only entries that are directories and not hidden, so stray files at the project or
	 * collection level are ignored.
	 */
	private static File[] getSubDirectoriesOf(File dir){
		return dir.listFiles(new FileFilter(){

			@Override
			public boolean accept(File pathname) {
				return !pathname.isHidden() && pathname.isDirectory();
			}
			
		});
	}
	
	/**
	 * The match is on a case-sensitive name suffix only; no check is made that the file is a
	 * directory or a regular file.
	 */
	private static File[] getDraftSubmissions(File dir){
		return dir.listFiles(new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("DRAFT.tar.gz");
			}
			
		});
	}

	public static void main(String[] args) throws IOException, DataStoreException {
		File rootSubmissionDir = new File("/usr/local/projects/VHTNGS/submission/");
		// Every entry path is checked against, and written under, a directory created below this
		// root.
		DirectoryFileServer.ReadWriteDirectoryFileServer outputRoot =DirectoryFileServer.createReadWriteDirectoryFileServer("/usr/local/scratch/someuser/draft_submission_validation_comparisons/");
		
		// out lists each archive and each of its entries, while errOut receives only the "does not
		// match" lines.
		PrintStream out = new PrintStream("draft_extra_line_in_fasta_comparaison.20120423.out");
		PrintStream errOut = new PrintStream("draft_extra_line_in_fasta_comparaison.20120423.out.mismatches");
		for(File projectDir : getSubDirectoriesOf(rootSubmissionDir)){
			String project = projectDir.getName();
			ProjectDbAuthorizer auth = 
	        	new DefaultProjectDbAuthorizer.Builder(project)
	            		.build();
	    
			// Opened once per project and used for all of its collections; it is closed only after
			// the collection loop ends.
			Session session = new ElviraGLKSessionBuilder(auth).build();
			GLKHelper helper = new HibernateGLKHelper(session);
			// Both attribute types are resolved once per project and reused for every entry
			// lookup.
			ExtentAttributeType blindedNumberType = helper.getExtentAttributeType("blinded_number");
			ExtentAttributeType publishedType = helper.getExtentAttributeType("Submission");
			for(File collectionDir : getSubDirectoriesOf(projectDir)){
				String collection = collectionDir.getName();
				// Written files are named after the tar entry, so entries from different archives
				// in the same collection share this directory.
				File outputDir = outputRoot.createNewDir(project + "/" + collection);
				
				for(File tarZippedFile : getDraftSubmissions(collectionDir)){
					out.println(tarZippedFile.getAbsolutePath());
					InputStream is = new FileInputStream(tarZippedFile);
					GZIPInputStream gzips = new GZIPInputStream(is);
					// Gzip is decoded first and tar second; after getNextTarEntry, reads from tars
					// return only the current entry's bytes.
					TarArchiveInputStream tars = new TarArchiveInputStream(gzips);
					TarArchiveEntry tarEntry;
					while( (tarEntry = tars.getNextTarEntry()) !=null){
						out.println("tar entry = " + tarEntry.getName());		
						// Entries such as "../x" resolve outside outputDir and are skipped before
						// any lookup or write.
						if(!isInsideDir(outputDir, new File(outputDir, tarEntry.getName()))){
							System.err.println("tar entry " + tarEntry.getName() + " resolves outside of " + outputDir);
							continue;
						}
						String blindedNumber = FileUtil.getBaseName(tarEntry.getName());
						List<Extent> samplesWithBlindedNumber = helper.getExtents(blindedNumberType,blindedNumber);
						
						// Zero or several hits fall through to here. The candidates are narrowed
						// to those carrying the Submission attribute, and the entry is used only
						// when exactly one remains, so zero hits always ends in a skip.
						if(samplesWithBlindedNumber.size() !=1 ){
							System.err.println("got multiple hits for blinded number " + blindedNumber + "  " + samplesWithBlindedNumber);
							List<Extent> publishedSamples = new ArrayList<Extent>();
							for(Extent sample : samplesWithBlindedNumber){
								if(sample.hasAttribute(publishedType)){
									publishedSamples.add(sample);
								}
							}
							if(publishedSamples.size()!=1){
								System.err.println("multi/ none published " + publishedSamples);
								continue;
							}
							samplesWithBlindedNumber = publishedSamples;
						}
						Extent sample = samplesWithBlindedNumber.get(0);
						// The tuple is built from the project, the sample's grandparent reference
						// and the sample's own reference, and it drives the prefix and directory
						// lookups below.
						ElviraTuple tuple = new DefaultElviraTuple(auth.getProject(), 
									sample.getParent().getParent().getReference(), sample.getReference());
						String prefix = NextGenUtil.generatePrefixFor(tuple);
						File editDir = NextGenUtil.getConsedEditDirFor(tuple);
						File consedDir = editDir.getParentFile();
						// The Consed directory is the edit directory's parent; if it is missing,
						// the sample is reported as not next-gen and skipped.
						if(! consedDir.exists()){
							System.err.println(tuple  +" not next-gen");
							continue;
						}
						// The latest ace file named with the tuple's prefix is tried first, then
						// one with the "cas2consed" prefix; if neither exists, the entry is
						// skipped.
						File latestAceFile = ConsedUtil.getLatestAceFile(editDir, prefix);
						if(latestAceFile ==null ){
							latestAceFile = ConsedUtil.getLatestAceFile(editDir, "cas2consed");
							if(latestAceFile ==null ){
								System.err.println(tuple +" could not find expected ace file");
								continue;
							}
						}
						// A consensus FASTA named after the ace file in the Consed directory, where
						// the viral Cas2Consed pipeline writes it, is preferred when present. The
						// chosen file's name is also used in the output file names.
						File consensusFastaFile = new File(consedDir, latestAceFile.getName()+ ".consensus.fasta");
						// Both lists are sorted ascending, so List.equals compares the sets of
						// lengths regardless of contig order.
						List<Long> sortedAceLengths;
						File assemblyFileUsed;
						if(consensusFastaFile.exists()){
							sortedAceLengths = parseFastaLengths(consensusFastaFile);
							assemblyFileUsed = consensusFastaFile;
						}else{
							// Ace lengths come from every contig, whereas both FASTA paths drop
							// sequences of 100 bases or fewer.
							sortedAceLengths = parseAceContigLengths(latestAceFile);
							assemblyFileUsed = latestAceFile;
						}
						
						// The entry is buffered in memory because the tar stream can be read only
						// once, and the same bytes may be needed again for the .err or mismatch
						// copies. This must happen before the next getNextTarEntry call.
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						IOUtil.copy(tars, output);
						InputStream submissionInputStream = new ByteArrayInputStream(output.toByteArray());
						List<Long> sortedSubmissionLengths;
						
						try{
							sortedSubmissionLengths = parseFastaLengths(submissionInputStream);
						}catch(Exception e){
							System.err.println("error parsing fasta file +" + tuple + "\n" + e.getMessage());
							
							// The file name is a plain concatenation: an entry "A.fasta" with
							// assembly "x.ace.2" gives "A.fastax.ace.2.err".
							File outputError  =new File(outputDir, tarEntry.getName() + assemblyFileUsed.getName() +".err");
							FileOutputStream out2=new FileOutputStream(outputError);
							InputStream submissionInputStream2 = new ByteArrayInputStream(output.toByteArray());
							IOUtil.copy(submissionInputStream2, out2);
							IOUtil.closeAndIgnoreErrors(new Closeable[]{submissionInputStream2, out2});
							continue;
						}
						
						// For example, submission lengths [500, 1200] against ace lengths [90,
						// 500, 1200] do not match, because the 90-base contig is kept only on the
						// ace side.
						if(! sortedSubmissionLengths.equals(sortedAceLengths)){
							
							errOut.println(tuple +" does not match");
							// On a mismatch, the submitted FASTA is written under its entry name
							// and the assembly file under the entry name with the assembly's name
							// appended.
							FileOutputStream fastaOutStream = new FileOutputStream(new File(outputDir, tarEntry.getName()));
							IOUtil.copy(new ByteArrayInputStream(output.toByteArray()), fastaOutStream);
							fastaOutStream.close();
							
							FileOutputStream consensusOutStream = new FileOutputStream(new File(outputDir, tarEntry.getName() + assemblyFileUsed.getName()));
							FileInputStream consensusInputStream = new FileInputStream(assemblyFileUsed);
							IOUtil.copy(consensusInputStream, consensusOutStream);
							IOUtil.closeAndIgnoreErrors(new Closeable[]{consensusInputStream, consensusOutStream});

						}else{
							// Matches go to standard output rather than to out.
							System.out.println(tuple +" matches");
						}
					}
					// Closing the tar stream also closes the gzip and file streams it wraps.
					tars.close();
						
				}
				
			}
			session.close();
		}
		// Both report streams are closed once, after every project has been processed.
		IOUtil.closeAndIgnoreErrors(new Closeable[]{errOut,out});

	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as "/out/abcd" from passing as being inside "/out/abc".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException{
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Builds a file-backed datastore tuned for a single pass and delegates to the datastore
	 * overload, so the same length filter and sort apply.
	 */
	private static List<Long> parseFastaLengths(File fastaFile) throws IOException, DataStoreException{
		NucleotideSequenceFastaDataStore datastore = new NucleotideSequenceFastaFileDataStoreBuilder(fastaFile)
																.hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
																.build();

		return parseFastaLengths(datastore);
	}
	
	/**
	 * Parses the stream with a visitor. Each record's body is ungapped, and only lengths over 100
	 * are collected before an ascending sort.
	 */
	private static List<Long> parseFastaLengths(InputStream fastaInputStream) throws IOException, DataStoreException{
		final List<Long> lengths = new ArrayList<Long>();
		FastaVisitor visitor2 = new FastaVisitor() {			
			@Override
			public void visitEnd() {
				
			}
			
			@Override
			public FastaRecordVisitor visitDefline(FastaVisitorCallback callback,
					String id, String optionalComment) {
				return new AbstractFastaRecordVisitor(id, optionalComment) {
					
					@Override
					protected void visitRecord(String id, String optionalComment,
							String fullBody) {
						// Gap characters are removed before measuring, so an aligned consensus and
						// a plain submission compare on bases only.
						long ungappedLength = new NucleotideSequenceBuilder(fullBody).ungap().getLength();
						if(ungappedLength>100L){
							lengths.add(ungappedLength);
						}
					}
				};
			}
		};
		FastaFileParser.create(fastaInputStream).accept(visitor2);
		Collections.sort(lengths);
		return lengths;
	}
	
	/**
	 * Iterates every record once, keeps ungapped lengths over 100 and returns them sorted
	 * ascending.
	 */
	private static List<Long> parseFastaLengths(NucleotideSequenceFastaDataStore datastore) throws DataStoreException{
		final List<Long> lengths = new ArrayList<Long>();

		StreamingIterator<NucleotideSequenceFastaRecord> iter = datastore.iterator();
		while(iter.hasNext()){
			NucleotideSequenceFastaRecord record =iter.next();
			long ungappedLength =record.getSequence().getUngappedLength();
			if(ungappedLength>100L){
				lengths.add(ungappedLength);
			}
			
		}
		Collections.sort(lengths);
		return lengths;
	}
	/**
	 * Adds one ungapped consensus length per contig, with no minimum, then sorts them ascending.
	 */
	private static List<Long> parseAceContigLengths(File aceFile) throws IOException{
		final List<Long> lengths = new ArrayList<Long>();
		AceFileVisitor visitor = new AbstractAceFileVisitorContigBuilder(){

			@Override
			protected void visitContig(AceContigBuilder contig) {
				lengths.add(contig.getConsensusBuilder().getUngappedLength());
			}};
		AceFileParser.parse(aceFile, visitor);
		Collections.sort(lengths);
		return lengths;
	}

}
