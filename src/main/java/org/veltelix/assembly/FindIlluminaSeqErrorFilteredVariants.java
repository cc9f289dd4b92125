/*
 * Finds two-allele variant positions in a read-mapping (cas) assembly and keeps only those whose
 * allele proportions do not differ between forward and reverse reads. analyze parses the cas file
 * once. An anonymous visitor tallies A, C, G, T and gap at each gapped reference offset into three
 * maps: all reads, forward reads only and reverse reads only. Each reference's total tallies then
 * yield candidate positions through Variant.computeVariantFor. Each candidate gets a 2x2
 * chi-square of direction against allele, a 1-degree p-value and a Benjamini-Hochberg q-value.
 * Candidates at or above the q cutoff are returned and written out, alongside per-reference logs
 * and consensus FASTA files.
 */
package org.veltelix.assembly;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.core.assembly.clc.cas.consed.AbstractAcePlacedReadCasReadVisitor;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.clc.cas.CasInfo;
import org.veltelix.jillion.assembly.clc.cas.CasParser;
import org.veltelix.jillion.assembly.clc.cas.CasUtil;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;
import org.veltelix.jillion.trace.fastq.FastqQualityCodec;
import org.veltelix.jillion.trace.sanger.phd.Phd;
import org.veltelix.stats.PValueCorrections;
import org.veltelix.stats.PvalueCalculator;

public class FindIlluminaSeqErrorFilteredVariants {

    /**
     * Q-value cutoff: a candidate whose adjusted q-value is at least this is treated as having no
     * directional bias and is kept; below it, the candidate is only logged.
     */
    private static final double THRESHOLD= 0.05D;

    /**
     * Minimum share of all calls at a position, gaps included, that the second most common base
     * must reach for the position to become a candidate; it is passed to computeVariantFor as its
     * threshold.
     */
    private final float percentVariant;
    private final File outputDir;
    private final String prefix;
    /**
     * Value main passes as percentVariant, a 5% minor-allele share; it is separate from the
     * q-value cutoff THRESHOLD even though the two are equal.
     */
    private static final float DEFAULT_THRESHOLD=  0.05F;

    public FindIlluminaSeqErrorFilteredVariants(float percentVariant, File outputDir, String prefix) throws FileNotFoundException{
        this.percentVariant = percentVariant;
        this.outputDir = outputDir;
        this.prefix = prefix;
    }



    /**
     * Returns the kept candidates from every reference in one list. A reference with no matched
     * reads never gets a map entry, so it produces no log, FASTA or variation lines. Output files
     * are created in outputDir, and PrintWriter truncates any existing file of the same name.
     */
    public List<VariantCandidate> analyze(File casFile, FastqQualityCodec fastqQualityCodec) throws IOException{
        //need to count A,C,G,T and - and I'm going to just use array of ints
        //arrays indices will be gapped offsets into the reference
        //and counts for each base will be in a different array index.
        CasInfo casInfo = CasUtil.createCasInfoBuilder(casFile)
                                    .fastQQualityCodec(fastqQualityCodec)
                                    .build();

        // For each reference id, an array indexed [gapped offset][column], where columns 0-4 are
        // A, C, G, T and gap. All three maps get an entry for a key at the same moment, so forward
        // and reverse lookups for any key in totalCountMap never return null.
        final Map<Integer, int[][]> totalCountMap = new HashMap<Integer, int[][]>();
        final Map<Integer, int[][]> forwardCountMap = new HashMap<Integer, int[][]>();
        final Map<Integer, int[][]> reverseCountMap = new HashMap<Integer, int[][]>();
        //[offset][ACGT-]

        AbstractAcePlacedReadCasReadVisitor visitor = new AbstractAcePlacedReadCasReadVisitor(casInfo){
            @Override
            protected void visitMatch(AceAssembledRead acePlacedRead, Phd phd, int casReferenceId) {
                // The first read for a reference allocates its three arrays, sized to the gapped
                // reference length, so the offsets used in processRead are gapped reference
                // coordinates.
                Integer mapKey = casReferenceId;
                if(!totalCountMap.containsKey(mapKey)){
                    int consensusLength = (int)getGappedReference(casReferenceId).getLength();
                    totalCountMap.put(mapKey, new int[consensusLength][5]);
                    forwardCountMap.put(mapKey, new int[consensusLength][5]);
                    reverseCountMap.put(mapKey, new int[consensusLength][5]);

                }
                // Each read increments the shared total array plus exactly one direction array;
                // any direction other than FORWARD is counted as reverse.
                if(acePlacedRead.getDirection() ==Direction.FORWARD){
                    processRead(totalCountMap.get(mapKey), forwardCountMap.get(mapKey), acePlacedRead);
                }else{
                    processRead(totalCountMap.get(mapKey), reverseCountMap.get(mapKey), acePlacedRead);
                }
            }
        };
        // All counting is finished once this returns; the result loop below only reads the maps.
        CasParser.parseCas(casFile, visitor);

        List<VariantCandidate> results = new ArrayList<VariantCandidate>();
        // One file is shared by every reference. Its header names four base columns, and each row
        // holds the reference name, the ungapped offset and the A, C, G and T totals; gap counts
        // are left out.
        PrintWriter variantOut = new PrintWriter(new File(outputDir, String.format("%s.variations", prefix)));
        variantOut.println("#segment\toffset\tA\tC\tG\tT");

        try{
            for(Map.Entry<Integer, int[][]> entry : totalCountMap.entrySet()){

                Integer key = entry.getKey();
                int refId = key;
                String referenceName = casInfo.getReferenceIdLookup().getLookupIdFor(refId);
                // Prints each reference name to standard output as it is processed.
                System.out.println(referenceName );

                // Per-reference outputs are named prefix.referenceName.log and
                // prefix.referenceName.consensus.fasta; the inner finally closes both even if
                // processing this reference throws.
                PrintWriter log = new PrintWriter(new File(outputDir, String.format("%s.%s.log", prefix, referenceName)));
                NucleotideSequenceFastaRecordWriter fastaWriter =new NucleotideSequenceFastaRecordWriterBuilder(
                        new File(outputDir, String.format("%s.%s.consensus.fasta", prefix, referenceName)))
                        .build();
                try{
                    // Reference ids index into the ordered gapped reference list; the FASTA
                    // receives the ungapped form.
                    NucleotideSequence gappedReference = casInfo.getOrderedGappedReferenceList().get(refId);
                    fastaWriter.write(referenceName, new NucleotideSequenceBuilder(gappedReference).ungap().build());

                    int[][] totalCounts = entry.getValue();

                    List<VariantCandidate> variantCandidates = new ArrayList<VariantCandidate>();
                    List<Double> pValues = new ArrayList<Double>();
                    // i is a gapped offset. Example: totals A=80, C=15, G=0, T=0, gap=5 with
                    // percentVariant 0.05 give a total of 100 and a minor C share of 0.15, so v is
                    // A over C.
                    for(int i=0; i<totalCounts.length; i++){
                        Variant v = Variant.computeVariantFor(totalCounts[i], percentVariant);
                        if(v !=null){

                            // The ungapped coordinate is used for reporting, while the gapped
                            // offset i is kept to index the count arrays later.
                            int ungappedCoordinate = gappedReference.getUngappedOffsetFor(i);
                            List<BaseCount> forwardList = Variant.getBaseCountList(forwardCountMap.get(key)[i]);
                            List<BaseCount> reverseList = Variant.getBaseCountList(reverseCountMap.get(key)[i]);

                            // Takes the direction counts for the two alleles chosen from the
                            // totals; either direction may hold zero of an allele. getBaseCountFor
                            // always finds the base because getBaseCountList lists all five.
                            int forwardMajorCount = getBaseCountFor( v.getDominantAllele(),forwardList).getCount();
                            int reverseMajorCount = getBaseCountFor( v.getDominantAllele(),reverseList).getCount();
                            int forwardMinorCount = getBaseCountFor( v.getRecessiveAllele(),forwardList).getCount();
                            int reverseMinorCount = getBaseCountFor( v.getRecessiveAllele(),reverseList).getCount();

                            VariantCandidate candidate = new VariantCandidate(ungappedCoordinate,i,v,
                                    forwardMajorCount,  reverseMajorCount,  forwardMinorCount,  reverseMinorCount);
                            variantCandidates.add(candidate);
                            // pValues and variantCandidates grow together, so index i in each
                            // refers to the same position.
                            pValues.add(PvalueCalculator.computeChiSquaredPvalue(1, candidate.getChiSquareValue()));
                        }
                    }
                    // Adjusts over this reference's candidates only, not across references. The
                    // loop below pairs qValues.get(i) with candidate i, so it relies on the
                    // adjusted list keeping input order.
                    List<Double> qValues = PValueCorrections.BENJAMINI_HOCHBERG.adjust(pValues);
                    log.println("H0 = proportions in each direction are similar");
                    log.println("Ha = proportions in each direction are NOT similar");
                    log.println("ungapped offset\tgapped offset\tmajor\tminor\tForward major\tForward minor\tReverse major\tReverse minor\tX^2\tp-value\tadjusted q-value\tresult");

                    for(int i=0; i<qValues.size(); i++){
                        double qValue = qValues.get(i);
                        VariantCandidate candidate = variantCandidates.get(i);

                        // Every candidate is logged, whether it passes or not, with the statistics
                        // at two decimals.
                        log.printf("%d\t%d\t%s\t%s\t%d\t%d\t%d\t%d\t%.02f\t%.02f\t%.02f\t%s%n",
                                candidate.getUngappedContigOffset(),
                                candidate.getGappedContigOffset(),
                                candidate.getVariant().getDominantAllele(),
                                candidate.getVariant().getRecessiveAllele(),
                                candidate.getForwardMajor(),
                                candidate.getForwardMinor(),
                                candidate.getReverseMajor(),
                                candidate.getReverseMinor(),
                                candidate.getChiSquareValue(),
                                pValues.get(i),
                                qValue,
                                qValue >=THRESHOLD ? "accept H0; no statistically significant difference by direction": "reject H0; significant difference between directions; possible seq error/directional bias"
                                );
                        // Only this branch records a candidate. A q-value below 0.05 means
                        // direction and allele look dependent, so the position is logged but
                        // dropped.
                        if(qValue >=THRESHOLD){
                            //no significant difference detected
                            //looks like a valid variation
                            results.add(candidate);
                            // The gapped offset, not the ungapped one, is the index into
                            // totalCounts.
                            int[] counts = totalCounts[(int)candidate.getGappedContigOffset()];
                            variantOut.printf("%s\t%d\t%d\t%d\t%d\t%d%n",
                                    referenceName,
                                    candidate.getUngappedContigOffset(),
                                    counts[0], counts[1], counts[2], counts[3]
                                    );
                        }
                    }
                }finally{
                    IOUtil.closeAndIgnoreErrors(log,fastaWriter);
                }

            }
        }finally{
            IOUtil.closeAndIgnoreErrors(variantOut);
        }
        return results;
    }
    
    /**
     * A position that passed computeVariantFor, holding its offsets, its allele pair and the
     * forward and reverse split of both alleles; the chi-square is computed once, in the
     * constructor.
     */
    public static final class VariantCandidate implements Comparable<VariantCandidate>{

       

        private final double chiSquareValue;
        private final int forwardMajor,forwardMinor,reverseMajor,reverseMinor;
        private final long ungappedContigOffset, gappedContigOffset;
        private final Variant variant;

        public VariantCandidate(long ungappedContigOffset, long gappedContigOffset, Variant variant, int forwardMajorCount, int reverseMajorCount,
                int forwardMinorCount, int reverseMinorCount) {
            
            this.forwardMajor = forwardMajorCount;
            this.reverseMajor = reverseMajorCount;
            this.forwardMinor= forwardMinorCount;
            this.reverseMinor = reverseMinorCount;
            this.ungappedContigOffset = ungappedContigOffset;
            this.gappedContigOffset = gappedContigOffset;
            this.variant = variant;
            // Must come after the count assignments, since the fields it passes are the ones just
            // set.
            this.chiSquareValue = computeChiSquare(forwardMajor, forwardMinor, reverseMajor, reverseMinor);
        }

        public final long getUngappedContigOffset() {
            return ungappedContigOffset;
        }

        public final long getGappedContigOffset() {
            return gappedContigOffset;
        }

        @Override
        public int compareTo(VariantCandidate o) {
            // Orders by ascending chi-square, then by ascending ungapped offset; getContigOffset
            // returns the same field as getUngappedContigOffset. Equal values in both give 0.
            int chiSqComp = Double.compare(this.chiSquareValue, o.getChiSquareValue());
            if(chiSqComp !=0){
                return chiSqComp;
            }
            //use ungapped offset
            if(this.ungappedContigOffset == o.getContigOffset()){
                return 0;
            }
            return this.ungappedContigOffset> o.getContigOffset() ? 1 : -1;
        }

        public final Variant getVariant() {
            return variant;
        }

        public final long getContigOffset() {
            return ungappedContigOffset;
        }

        public final double getChiSquareValue() {
            return chiSquareValue;
        }

        public final int getForwardMajor() {
            return forwardMajor;
        }

        public final int getForwardMinor() {
            return forwardMinor;
        }

        public final int getReverseMajor() {
            return reverseMajor;
        }

        public final int getReverseMinor() {
            return reverseMinor;
        }

        /**
         * compute chiSquared for 1 degree of freedom.
         */
        private double computeChiSquare(int forwardMajor, int forwardMinor, int reverseMajor, int reverseMinor) {
            // Expected counts assume direction and allele are independent. Example: forward 40
            // major/10 minor and reverse 45/5 give percentForward 0.5 and expected counts 42.5,
            // 7.5, 42.5, 7.5. The terms are 0.147 + 0.833 + 0.147 + 0.833 = 1.96. If one direction
            // has no reads, no direction comparison is possible and the result is 0.
            int forwardTotal = forwardMajor +forwardMinor;
            int reverseTotal = reverseMajor +reverseMinor;
            if(forwardTotal ==0 || reverseTotal ==0){
                return 0D;
            }
            int majorTotal = forwardMajor + reverseMajor;
            int minorTotal = forwardMinor + reverseMinor;
            double percentForward =(double) forwardTotal /(forwardTotal + reverseTotal);
            double percentReverse = 1 - percentForward;
            double expectedForwardMajor = percentForward * majorTotal;
            double expectedForwardMinor = percentForward * minorTotal;
            double expectedReverseMajor = percentReverse * majorTotal;
            double expectedReverseMinor = percentReverse * minorTotal;

            return computeChiSquareTerm(forwardMajor,expectedForwardMajor)+
            computeChiSquareTerm(forwardMinor,expectedForwardMinor)+
            computeChiSquareTerm(reverseMajor,expectedReverseMajor)+
            computeChiSquareTerm(reverseMinor,expectedReverseMinor);

        }
        /**
         * One Pearson term, the squared difference between observed and expected divided by
         * expected; for example, actual 40 with expected 42.5 gives 6.25/42.5, about 0.147.
         */
        private double computeChiSquareTerm(int actual, double expected) {
            return Math.pow(actual-expected, 2)/expected;
        }


    }

    /**
     * Searches the list linearly, comparing bases by identity, and throws IllegalArgumentException
     * if the base is absent.
     */
    private BaseCount getBaseCountFor(Nucleotide n, List<BaseCount> basesByDirection) {
        for(BaseCount c : basesByDirection){
            if(c.getBase() == n){
                return c;
            }
        }
        throw new IllegalArgumentException("could not find nucleotide " + n +" in "+ basesByDirection);
    }

    /**
     * Compute chiSquared for 1 degree of freedom.
     */
    private static double computeChiSquare(int forwardMajor, int forwardMinor, int reverseMajor, int reverseMinor) {
        int forwardTotal = forwardMajor +forwardMinor;
        int reverseTotal = reverseMajor +reverseMinor;
        int majorTotal = forwardMajor + reverseMajor;
        int minorTotal = forwardMinor + reverseMinor;
        double percentForward =(double) forwardTotal /(forwardTotal + reverseTotal);
        double percentReverse = 1 - percentForward;
        double expectedForwardMajor = percentForward * majorTotal;
        double expectedForwardMinor = percentForward * minorTotal;
        double expectedReverseMajor = percentReverse * majorTotal;
        double expectedReverseMinor = percentReverse * minorTotal;

        return computeChiSquareTerm(forwardMajor,expectedForwardMajor)+
        computeChiSquareTerm(forwardMinor,expectedForwardMinor)+
        computeChiSquareTerm(reverseMajor,expectedReverseMajor)+
        computeChiSquareTerm(reverseMinor,expectedReverseMinor);

    }
    private static double computeChiSquareTerm(int actual, double expected) {
        return Math.pow(actual-expected, 2)/expected;
    }
    

    /**
     * Walks the read's whole gapped sequence from its gapped start offset in the reference, adding
     * one to the matching column in both arrays. Ambiguity codes are not counted, but they still
     * advance offset so the later bases stay aligned.
     */
    private void processRead( int[][] totalCounts, int[][] directionCounts, AceAssembledRead read) {
        int offset=(int) read.getGappedStartOffset();
        for(Nucleotide base :read.getNucleotideSequence()){
            if(base.isAmbiguity()){
                //no-op
            }else{
                switch(base){
                case Adenine :
                    totalCounts[offset][0]++;
                    directionCounts[offset][0]++;
                    break;
                case Cytosine : 
                    totalCounts[offset][1]++;
                    directionCounts[offset][1]++;
                    break;
                case Guanine:
                    totalCounts[offset][2]++;
                    directionCounts[offset][2]++;
                    break;
                case Thymine:
                    totalCounts[offset][3]++;
                    directionCounts[offset][3]++;
                    break;
                case Gap: 
                    totalCounts[offset][4]++;
                    directionCounts[offset][4]++;
                    break;
                // Reached only for a nucleotide that is not an ambiguity code and is not A, C, G,
                // T or gap.
                default:
                    throw new IllegalStateException("not ACGT- : " +base);
                }
            }
            offset++;
        }


    }
    
    /**
     * A dominant and recessive allele pair at one position; it can only be built through
     * computeVariantFor.
     */
    public static final class Variant{
        private final Nucleotide dominantAllele, recessiveAllele;

        private Variant(Nucleotide dominantAllele, Nucleotide recessiveAllele) {
            this.dominantAllele = dominantAllele;
            this.recessiveAllele = recessiveAllele;
        }

        /**
         * Sums all five columns, sorts them by descending count and returns a variant only when
         * neither of the top two is a gap and the second's share of the total, gaps included, is
         * at least threshold. An all-zero column returns null. Ties keep A, C, G, T, gap order
         * because Collections.sort is stable, so A=10 and C=10 make A dominant. With A=60, gap=30
         * and C=10, gap is second, so the result is null despite C's 10%.
         */
        public static Variant computeVariantFor(int[] counts, double threshold) {
            long total =0;
            for(int i=0; i<counts.length; i++){
                total +=counts[i];
            }
            if(total ==0){
                return null;
            }
            List<BaseCount> list = getBaseCountList(counts);
            if(list.get(0).getBase() !=Nucleotide.Gap && 
                    list.get(1).getBase() !=Nucleotide.Gap){
                double percentRecessive = (double)list.get(1).getCount()/total;
                if( percentRecessive >=  threshold){
                    return new Variant(list.get(0).getBase(), list.get(1).getBase());
                }
            }            
            return null;
        }
        /**
         * Return {@code true} if the highest
         * peaks in one {@link BaseCount} list are all contained 
         * in the highest peaks of the other list.
         */
        public static boolean haveSameMajorAndMinorAlleles(List<BaseCount> first, List<BaseCount> second) {
            // Either top set being contained in the other counts as a match, so {A} against {A, C}
            // returns true.
            List<Nucleotide> firstTops = getTopCounts(first);
            List<Nucleotide> secondTops = getTopCounts(second);
            return firstTops.containsAll(secondTops) || secondTops.containsAll(firstTops);
        }
        /**
         * Expects a list sorted by descending count. Returns the first base plus every base tied
         * with the second-place count, provided that count is above zero. Example: A=9, C=4, G=4,
         * T=0 gives [A, C, G]; A=9 with all others 0 gives [A].
         */
        private static List<Nucleotide> getTopCounts(List<BaseCount> baseCounts){
            List<Nucleotide> topCounts = new ArrayList<Nucleotide>();
            topCounts.add(baseCounts.get(0).getBase());
            int i=1;
            if(i <baseCounts.size()){
                int secondPlaceCount = baseCounts.get(i).getCount();
                if(secondPlaceCount <=0){
                    return topCounts;
                }
                while(i<baseCounts.size() && baseCounts.get(i).getCount() == secondPlaceCount){
                    topCounts.add(baseCounts.get(i).getBase());
                    i++;
                }
            }
            return topCounts;
        }

        /**
         * Builds one BaseCount per column in A, C, G, T, gap order and then sorts by descending
         * count; counts needs at least five entries.
         */
        public static List<BaseCount> getBaseCountList(int[] counts) {
            List<BaseCount> list = new ArrayList<BaseCount>(5);
            list.add(new BaseCount(Nucleotide.Adenine, counts[0]));
            list.add(new BaseCount(Nucleotide.Cytosine, counts[1]));
            list.add(new BaseCount(Nucleotide.Guanine, counts[2]));
            list.add(new BaseCount(Nucleotide.Thymine, counts[3]));
            list.add(new BaseCount(Nucleotide.Gap, counts[4]));
            Collections.sort(list);
            return list;
        }

        public Nucleotide getDominantAllele() {
            return dominantAllele;
        }

        public Nucleotide getRecessiveAllele() {
            return recessiveAllele;
        }

        
    }
    /**
     * A base with its tally; the natural order is descending by count.
     */
    private static final class BaseCount  implements Comparable<BaseCount>{
        private final Nucleotide base;
        private final int count;

        public BaseCount(Nucleotide base, int count) {
            this.base = base;
            this.count = count;
        }

        Nucleotide getBase() {
            return base;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo(BaseCount o) {
            // Negative when this count is larger, so larger counts sort first.
            return o.count - count;
        }
        public int getCount() {
            return count;
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "BaseCount [base=" + base + ", count=" + count + "]";
        }

    }
    
    
    /**
     * Command-line entry: requires -cas, -o and -prefix, creates the output directory and runs
     * analyze with DEFAULT_THRESHOLD and the SANGER quality codec. The returned list is discarded,
     * so only the written files remain.
     */
    public static void main(String[] args) throws IOException, ParseException {
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("cas", "path to cas file (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("o", "path to output directory (required and will be created if does not exist)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("prefix", "prefix to name all output files with (required)")
                .isRequired(true)
                .build());
        
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
        File casFile = new File(commandLine.getOptionValue("cas"));
        File outputDir = new File(commandLine.getOptionValue("o"));
        String prefix = commandLine.getOptionValue("prefix");
        IOUtil.mkdirs(outputDir);
        FindIlluminaSeqErrorFilteredVariants detector = new FindIlluminaSeqErrorFilteredVariants(DEFAULT_THRESHOLD, outputDir,prefix);      
        detector.analyze(casFile, FastqQualityCodec.SANGER);
    }
    
}
