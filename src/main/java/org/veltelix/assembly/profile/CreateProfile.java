package org.veltelix.assembly.profile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.core.assembly.clc.cas.consed.AbstractAcePlacedReadCasReadVisitor;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceFileDataStoreBuilder;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.assembly.clc.cas.CasInfo;
import org.veltelix.jillion.assembly.clc.cas.CasParser;
import org.veltelix.jillion.assembly.clc.cas.CasUtil;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreFilter;
import org.veltelix.jillion.core.datastore.DataStoreFilters;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaFileDataStoreBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.trace.fastq.FastqQualityCodec;
import org.veltelix.jillion.trace.sanger.phd.Phd;

/**
 * {@code CreateProfile} is a utility
 * class that can create a nucleotide
 * profile from reads in a .ace file, a .cas file
 * or from the sequences of a fasta file.
 * <p/>
 * Note that the output from the ace and cas files 
 * is <em>slightly</em> different so see the actual methods for details.
 */
public class CreateProfile {
    
    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 1/3 prints as "0.33" and 2.0 as
     * "2".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");
    private final File outputDir;
    private final String prefix;
    public CreateProfile(File outputDir, String prefix){
        this.outputDir = outputDir;
        this.prefix = prefix;
    }
    
    /**
     * Create a profile for each reference in a cas file.
     * 
     * @param casFile the cas file.
     * @param casInfo the cas info object built from casFile.
     * @param filter not used.
     * @throws IOException if there is a problem reading
     * or writing the files.
     */
    public void run(File casFile, CasInfo casInfo, DataStoreFilter filter) throws IOException {
        // Keyed by cas reference id. A matrix is created only on the first match to a reference,
        // so references with no matches get no profile file.
        final Map<Integer, double[][]> countMap = new HashMap<Integer, double[][]>();
        final AbstractAcePlacedReadCasReadVisitor visitor = new AbstractAcePlacedReadCasReadVisitor(casInfo) {
            
            @Override
            protected void visitMatch(AceAssembledRead acePlacedRead, Phd phd, int casReferenceId) {
                Integer mapKey = casReferenceId;
                if(!countMap.containsKey(mapKey)){
                    // Sized to the gapped reference so that the gapped read offsets index the
                    // matrix directly.
                    int consensusLength = (int)getGappedReference(casReferenceId).getLength();
                    countMap.put(mapKey, new double[consensusLength][5]);
                }
                //accumulate counts per index
                processRead(countMap.get(mapKey), acePlacedRead);
                
            }
        };
        CasParser.parseCas(casFile, visitor);
        for(Map.Entry<Integer,double[][]> entry : countMap.entrySet()){
            int key =entry.getKey();
            String referenceName =casInfo.getReferenceIdLookup().getLookupIdFor(key);
            PrintWriter writer=null;
            try{
                // Files are named <prefix>.<referenceName>.nuc.prof; an existing file with that
                // name is truncated.
                writer = new PrintWriter(new File(outputDir, String.format("%s.%s.nuc.prof", prefix, referenceName)));
                // The gapped reference is looked up by the same id used as the map key, so the
                // list order must follow reference ids.
                writeFormattedProfile(writer, entry.getValue(), casInfo.getOrderedGappedReferenceList().get(key));
            }finally{
                IOUtil.closeAndIgnoreErrors(writer);
            }
        }
    }
    
    /**
     * Create a profile for each contig in a fasta file.
     * 
     * @param fastaFile the fasta file.
     * @param filter the data store filter to filter out certain fasta records
     * from the fasta file.
     * @throws IOException if there is a problem reading
     * or writing the files.
     */
    public void runFasta(File fastaFile, DataStoreFilter filter) throws IOException {
        StreamingIterator<NucleotideSequenceFastaRecord> contigIter;
        try {
            contigIter = new NucleotideSequenceFastaFileDataStoreBuilder(fastaFile)
                            .filter(filter)
                            .hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
                            .build()
                            .iterator();
        } catch (DataStoreException e) {
            // DataStoreException is wrapped so callers only have to handle IOException.
            throw new IOException("could not iterate over datastore", e);
        }
        try{
            while(contigIter.hasNext()){
                PrintWriter writer = null;
                try{
                    NucleotideSequenceFastaRecord contig = contigIter.next();
                    writer = new PrintWriter(new File(outputDir, String.format("%s.%s.nuc.prof", prefix, contig.getId())));                   
                    
                    // A single sequence starting at offset 0, so each column normally holds 1 for
                    // its own base, or fractions for an ambiguity code.
                    double[][] counts = processFasta(contig);
                    writeFormattedAceProfile(writer, counts);
                }finally{
                    IOUtil.closeAndIgnoreErrors(writer);
                }
            }
        }finally{
            // The iterator is closed even if writing one contig's profile throws.
            IOUtil.closeAndIgnoreErrors(contigIter);
        }
    }
    
    private double[][] processFasta(NucleotideSequenceFastaRecord fasta) {
        // The length is cast to int without the overflow check that processContig makes.
        double[][] counts = new double[(int)fasta.getSequence().getLength()][5];
        
        processSequence(counts, 0, fasta.getSequence());
        
        return counts;
    }

    /**
     * Create a profile for each contig in a ace file.
     * 
     * @param aceFile the ace file.
     * @param filter the data store filter to filter out certain contigs
     * from the ace file.
     * @throws IOException if there is a problem reading
     * or writing the files.
     */
    public void runAce(File aceFile, DataStoreFilter filter) throws IOException {
        StreamingIterator<AceContig> contigIter;
        try {
            contigIter = new AceFileDataStoreBuilder(aceFile)
                            .filter(filter)
                            .hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
                            .build()
                            .iterator();
        } catch (DataStoreException e) {
            throw new IOException("could not iterate over datastore", e);
        }
        try{
            while(contigIter.hasNext()){
                PrintWriter writer = null;
                try{
                    AceContig contig = contigIter.next();
                    writer = new PrintWriter(new File(outputDir, String.format("%s.%s.nuc.prof", prefix, contig.getId())));                   
                    
                    double[][] counts = processContig(contig);
                    writeFormattedAceProfile(writer, counts);
                }finally{
                    IOUtil.closeAndIgnoreErrors(writer);
                }
            }
        }finally{
            IOUtil.closeAndIgnoreErrors(contigIter);
        }
    }

    /**
     * Write the acumulated count matrix out as a profile file.
     * Note that because the counts are built off of the reads directly
     * and not the consensus, the profile will contain counts for
     * every single position of the contig and therefore the indices
     * for these counts will match exactly the consensus offsets.  
     * 
     * @param writer the {@link PrintWriter} to write the file to.  This will NOT
     * get closed by this method.
     * @param counts the count matrix of size [W][5] where W is the length
     * of the contig.
     * 
     * @throws NullPointerException if {@code counts}
     * or {@code writer} are {@code null}.
     */
    private void writeFormattedAceProfile(PrintWriter writer, double[][] counts) {
        writer.printf("#Major\t-\tA\tC\tG\tT%n");
        for(int i=0; i<counts.length; i++){
            // The gap count is left out, so a column made mostly of gaps still reports its most
            // frequent nucleotide. Leading and trailing zero rows are not skipped here, so they
            // are written with a randomly chosen base.
            Nucleotide mostFreq = getMostFrequentNonGapBase(counts[i][0],counts[i][1],counts[i][2],counts[i][3]);
            // Output order is gap, A, C, G, T to match the header, while the matrix stores the gap
            // in index 4.
            writer.printf("%s\t%s\t%s\t%s\t%s\t%s%n",
                    mostFreq,
                    DECIMAL_FORMAT.format(counts[i][4]),
                    DECIMAL_FORMAT.format(counts[i][0]),
                    DECIMAL_FORMAT.format(counts[i][1]),
                    DECIMAL_FORMAT.format(counts[i][2]),
                    DECIMAL_FORMAT.format(counts[i][3])
                    );
        }
        
    }
    /**
     * Write the acumulated count matrix out as a profile file.
     * Leading and trailing positions without any counts are skipped;
     * positions without counts in between are written using the
     * reference base and all counts set to 0.
     * 
     * @param writer the {@link PrintWriter} to write the file to.  This will NOT
     * get closed by this method.
     * @param counts the count matrix of size [W][5] where W is the length
     * of the reference.
     * @param gappedReferenceSequence the gapped reference sequence.
     * 
     * @throws NullPointerException if {@code counts}
     * or {@code writer} or {@code gappedReferenceSequence} are {@code null}.
     */
    private void writeFormattedProfile(PrintWriter writer, double[][] counts, NucleotideSequence gappedReferenceSequence) {
        writer.printf("#Major\t-\tA\tC\tG\tT%n");
        //making assumption that there are no 0, 0, 0, 0, 0 rows within our
        //set of reads in the middle of the consensus
        //so find offset at beginning and end
        int startOffset=findStartOffset(counts), endOffset = findEndOffset(counts);
        
        // When every row is zero, both offsets are -1 and the i>=0 guard skips the loop, so only
        // the header line is written.
        for(int i=startOffset; i>=0 && i<=endOffset; i++){
            // A zero row inside the covered range means no read covered that column. It is written
            // with the reference base and zero counts instead of a gap count.
            if(is0x(counts, i)){
                //use reference base
                //penalize differently than a '-' gap rule
                Nucleotide referenceBase = gappedReferenceSequence.get(i);
                // The reference is gapped, so this base can itself be a gap.
                writer.println(referenceBase + "\t0\t0\t0\t0\t0");
            }else{
                Nucleotide mostFreq = getMostFrequentNonGapBase(counts[i][0],counts[i][1],counts[i][2],counts[i][3]);
                writer.printf("%s\t%s\t%s\t%s\t%s\t%s%n",
                        mostFreq,
                        DECIMAL_FORMAT.format(counts[i][4]), //gap
                        DECIMAL_FORMAT.format(counts[i][0]), //A
                        DECIMAL_FORMAT.format(counts[i][1]), //C
                        DECIMAL_FORMAT.format(counts[i][2]), //G
                        DECIMAL_FORMAT.format(counts[i][3]) //T
                        );
            }
        }
        
        
    }

    /**
     * Returns -1 when no row has any count.
     */
    private int findStartOffset(double[][] counts) {
        for(int i=0; i<counts.length; i++){
            if(!is0x(counts, i)){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns -1 when no row has any count, matching findStartOffset so the write loop is skipped.
     */
    private int findEndOffset(double[][] counts) {
        for(int i=counts.length-1; i>=0; i--){
            if(!is0x(counts, i)){
                return i;
            }
        }
        return -1;
    }

    /**
     * True only when all five counts are exactly zero, i.e. nothing was added at this column.
     */
    private boolean is0x(double[][] counts, int i) {
        return counts[i][0]==0 && counts[i][1]==0 && counts[i][2]==0&&counts[i][3]==0 &&counts[i][4]==0;
    }

    /**
     * Accumulate the counts for the base calls
     * contained in each read for the contig into one [W][5] matrices.
     * 
     * @param contig the {@link AceContig} object to generate
     * the counts matrix for.
     * 
     * @return {@code double[][]} of counts of size [W][5]
     * where W is the width or number of columns in the consensus
     * and there are 5 rows, A,C,G,T and '-'.
     */
    private double[][] processContig(AceContig contig) {
        NucleotideSequence consensus = contig.getConsensusSequence();
        long length = consensus.getLength();
        // Arrays are int-indexed, so a consensus longer than Integer.MAX_VALUE cannot be given a
        // count row per column.
        if(length >Integer.MAX_VALUE){
            throw new IllegalStateException(String.format("contig %s too long, max length is 2^31-1 but this is %d",
                    contig.getId(), length));
        }
        double[][] counts = new double[(int)contig.getConsensusSequence().getLength()][5];
        
        StreamingIterator<AceAssembledRead> readIter = null;
        try{
            readIter= contig.getReadIterator();
            while(readIter.hasNext()){
                AceAssembledRead read = readIter.next();
                processRead(counts, read);
            }
        }finally{
            // The read iterator is closed even if a read runs off the contig and processRead
            // throws.
            IOUtil.closeAndIgnoreErrors(readIter);
        }
        return counts;
    }

    
    /**
     * Add the counts of a single read to the 
     * given count matrix.
     * @param counts the 2d counts matrix.
     * @param read the read to add.
     */
    private void processRead(double[][] counts, AceAssembledRead read) {
        // processSequence does no bounds checking, so a read whose gapped end lies past the last
        // column is rejected here rather than failing partway with some counts already added.
        if(read.getGappedEndOffset()>= counts.length){
            throw new IllegalStateException(String.format("read %s runs off contig! end offset = %d while contig is only %d",
                    read.getId(), read.getGappedEndOffset(), counts.length));
        }
        processSequence(counts, (int)read.getGappedStartOffset(), read.getNucleotideSequence());
        
    }

    /**
     *  Process a single read's bases updating the count matrix for each position.
     * @param counts the 2d counts matrix.
     * @param startOffset the location in the consensus to add the counts too (the read's offset).
     * @param nucleotideSequence the bases of the read to add.
     */
    protected void processSequence(double[][] counts, int startOffset, NucleotideSequence nucleotideSequence) {
        int currentOffset = startOffset;
        for(Nucleotide n : nucleotideSequence){
            Set<Nucleotide> bases =n.getBasesFor();
            // Each base call adds a total of 1 to its column, split evenly across the bases it can
            // stand for. An ambiguity code that expands to two bases adds 0.5 to each, so a
            // column's five counts sum to the number of reads covering it.
            double fraction = 1D/bases.size();
            for(Nucleotide base : bases){
                switch(base){
                case Adenine :
                    counts[currentOffset][0]+=fraction;
                    break;
                case Cytosine :
                    counts[currentOffset][1]+=fraction;
                    break;
                case Guanine :
                    counts[currentOffset][2]+=fraction;
                    break;
                case Thymine :
                    counts[currentOffset][3]+=fraction;
                    break;
                case Gap:
                    counts[currentOffset][4]+=fraction;
                    break;
                // Only A, C, G, T and gap are counted; any other base yielded by getBasesFor
                // aborts the whole profile.
                default : throw new IllegalStateException("not ACGT- : "+ base);
                }
            }
           
            
            // The offset advances for every gapped base, gaps included, so read position k always
            // lands on consensus column startOffset + k.
            currentOffset++;
        }
        
    }
    @SuppressWarnings("static-access")
    public static void main(String[] args) throws IOException{
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("o", "(required) path to output directory")
                                    .longName("out")
                                    .isRequired(true)
                                    .build());
        options.addOption(new CommandLineOptionBuilder("prefix", "(required) prefix part of the output file names "
                + "profiles will be named <prefix>.contigId.nuc.prof")
                                    .isRequired(true)
                                    .build());
     // Exactly one of -tuple, -ace or -fasta must be given; commons-cli rejects none or more than
     // one.
     OptionGroup assemblyGroup = new OptionGroup();
     assemblyGroup.setRequired(true);
     assemblyGroup.addOption(new CommandLineOptionBuilder("tuple", "tuple string in format 'proj,col,sampleId' the latest ace for "
                + "this tuple will be used.")
                                    
                                    .build());
     // Outside the option group, so -cas is accepted with -ace or -fasta but is ignored there,
     // because useCas also requires -tuple.
     options.addOption(new CommandLineOptionBuilder("cas", "use cas file instead of latest ace file (only valid"
             + " with -tuple option)")
                                    .isFlag(true)
                                    .build());
     // Only the cas path reads this flag; it picks the fastq quality codec when the cas info is
     // built.
     options.addOption(new CommandLineOptionBuilder("useIllumina", "(only used if -tuple AND -cas are set) sets fastq"
             + " quality encoding to illumina 1.3+ format (default is Sanger)")
                                    .isFlag(true)
                                    .build());
     
     assemblyGroup.addOption(new CommandLineOptionBuilder("ace", "path to ace file").build());
     assemblyGroup.addOption(new CommandLineOptionBuilder("fasta", "path to single record fasta file to generate profile from").build());
     
     options.addOptionGroup(assemblyGroup);
        
           
            options.addOption(CommandLineUtils.createHelpOption());
            //parse command line
            if(CommandLineUtils.helpRequested(args)){
                printHelp(options);
                System.exit(0);
            }
        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            File outputDir = new File(commandLine.getOptionValue("o"));
            String prefix = commandLine.getOptionValue("prefix");
            
            // -tuple without -cas falls through to the ace branch, which looks up the latest ace
            // file for the tuple.
            if(useCas(commandLine)){
                ElviraTuple tuple = NextGenUtil.parseElviraTupleFrom(commandLine.getOptionValue("tuple"));
                File casFile= NextGenUtil.getCasFileFor(tuple);
                
                FastqQualityCodec fastqQualityCodec = commandLine.hasOption("useIllumina") ? FastqQualityCodec.ILLUMINA : FastqQualityCodec.SANGER;
                createCasProfiles(casFile, fastqQualityCodec, outputDir, prefix);
            }else if(commandLine.hasOption("fasta")){
                File fastaFile = new File(commandLine.getOptionValue("fasta"));
                createFastaProfile(fastaFile, outputDir, prefix);
            }else{
            	File aceFile = getAceFile(commandLine);
            	createAceProfiles(aceFile, outputDir, prefix);
            }
        } catch (ParseException e){
            System.err.println(e.getMessage());
            printHelp(options);
            System.exit(1);
        }
    }
    
    private static void createFastaProfile(File fastaFile, File outputDir,
            String prefix) throws IOException{
        // The directory must exist before the PrintWriters open files inside it.
        if(!outputDir.exists()){
            IOUtil.mkdirs(outputDir);
        }
        new CreateProfile(outputDir, prefix).runFasta(fastaFile, DataStoreFilters.alwaysAccept());
        
    }

    private static void createCasProfiles(File casFile,
            FastqQualityCodec fastqQualityCodec, File outputDir, String prefix) throws IOException {
        if(!outputDir.exists()){
            IOUtil.mkdirs(outputDir);
        }
        CasInfo casInfo = CasUtil.createCasInfoBuilder(casFile)
                                    .fastQQualityCodec(fastqQualityCodec)
                                    .build();
        new CreateProfile(outputDir, prefix).run(casFile, casInfo, DataStoreFilters.alwaysAccept());
    }

    private static void createAceProfiles(File aceFile, File outputDir,
            String prefix) throws IOException {
        
        if(!outputDir.exists()){
            IOUtil.mkdirs(outputDir);
        }
        new CreateProfile(outputDir, prefix).runAce(aceFile, DataStoreFilters.alwaysAccept());
        
    }

    private static boolean useCas(CommandLine commandLine) {
        return commandLine.hasOption("tuple") && commandLine.hasOption("cas");
    }

    private static File getAceFile(CommandLine commandLine) throws FileNotFoundException {
        if(commandLine.hasOption("ace")){
            return new File(commandLine.getOptionValue("ace"));
        }else{
            ElviraTuple tuple= NextGenUtil.parseElviraTupleFrom(commandLine.getOptionValue("tuple"));
              File editDir = NextGenUtil.getConsedEditDirFor(tuple);
              File latestAce = ConsedUtil.getLatestAceFile(editDir, NextGenUtil.generatePrefixFor(tuple));
              // If no ace file matches the tuple's prefix, the search is retried with the
              // "cas2consed" prefix before giving up.
              if(latestAce ==null){
                
                  //check for .cas2consed.ace
                  latestAce = ConsedUtil.getLatestAceFile(editDir, "cas2consed");
                  if(latestAce ==null){
                      throw new FileNotFoundException(String.format("could not find file for tuple %s", tuple));
                  }
              }
              return latestAce;
              
        }
    }

    
    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("createProfile -o <output dir path> -prefix <prefix> [-ace <path to ace> "
                + "| -fasta <path to single fasta file>" 
                + " | -tuple <single tuple> "
                + "[-cas [-useIllumina]]]]"
                ,"Parse an assembly from either its ace file, fasta file or it's CLC .cas file and create "
                + "profiles which can be used by ANDES. This "
                + "program will produce aseparate profile for each contig/reference and the files will be named:"
                + "<prefix>.<contig_id>.nuc.profile",
                    options,
                "Created by Alex Sample");

        
    }
    
    /**
     * Ordered by count only, ignoring the base, so equal counts compare as 0 regardless of base.
     */
    private static final class BaseCount implements Comparable<BaseCount>{
        private final Nucleotide base;
        private final double count;
        
        public BaseCount(Nucleotide base, double count) {
            this.base = base;
            this.count = count;
        }

        Nucleotide getBase() {
            return base;
        }



        @Override
        public int compareTo(BaseCount o) {
            return Double.compare(count, o.count);
        }
    }
    
    
    
    private static Nucleotide getMostFrequentNonGapBase(double a, double c, double g, double t){
        List<BaseCount> list = new ArrayList<BaseCount>(4);
        
        list.add(new BaseCount(Nucleotide.Adenine, a));
        list.add(new BaseCount(Nucleotide.Cytosine, c));
        list.add(new BaseCount(Nucleotide.Guanine, g));
        list.add(new BaseCount(Nucleotide.Thymine, t));
        //shuffle first so ties are broken randomly
        Collections.shuffle(list);
        Collections.sort(list);
        // The sort is ascending, so index 3 holds the highest count. The sort is stable, so among
        // equal counts the shuffled order decides, and tied or all-zero columns may name a
        // different base on each run.
        return list.get(3).getBase();
    }

}
