/*
 * Turns either an ACE assembly or a gapped multi-FASTA into an annotation TASM file that holds one
 * contig entry per consensus sequence. main reads the command line, fixes one edit date for the
 * whole run and opens the output, then hands off to the ACE or the FASTA handler. Each handler
 * runs a parser that drives an anonymous visitor. The visitor builds a contig with its attributes,
 * writes it, and keeps a counter that numbers the contigs and decides whether a separator comes
 * before each one. The ACE visitor also keeps per-contig state across callbacks to compute average
 * coverage.
 */
package org.veltelix.glk.elvira.nextgen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.glk.ncbi.NcbiGappedFastaParser2;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitor;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.PhdInfo;
import org.veltelix.jillion.assembly.tasm.DefaultTasmContig;
import org.veltelix.jillion.assembly.tasm.TasmContigAttribute;
import org.veltelix.jillion.assembly.tasm.TasmFileWriter;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.fasta.AbstractFastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaRecordVisitor;
import org.veltelix.jillion.fasta.FastaVisitor;
import org.veltelix.jillion.fasta.FastaVisitorCallback;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GenerateAnnotationTasm {
    /**
     * Takes the segment name in front of two trailing underscore-separated numbers, e.g. HA_1_1701
     * gives HA.
     */
    private static final Pattern ACE_CONTIG_ID_PATTERN = Pattern.compile("(\\S+)_\\d+_\\d+");
    /**
     * 12-hour clock with an AM/PM marker, so the time of day needs that marker to be read without
     * ambiguity.
     */
    private static final DateTimeFormatter EDIT_DATE_FORMATTER = DateTimeFormat.forPattern("MM/dd/yy hh:mm:ss aa");

    private static final String DEFAULT_ASSEMBLY_METHOD = "clc_ref + cas2consed";

    public static void main(String[] args) throws IOException {
        final Options options = new Options();
        OptionGroup inputGroup = new OptionGroup();
        // Exactly one of -ace or -fasta must be given; commons-cli rejects a command line that has
        // both options of a group or neither.
        inputGroup.setRequired(true);
        inputGroup.addOption(new CommandLineOptionBuilder("ace","input ace file").build());
        inputGroup.addOption(new CommandLineOptionBuilder("fasta","input multifasta (may be NCBI gapped_fasta format)").build());
        
        options.addOptionGroup(inputGroup);
        options.addOption(new CommandLineOptionBuilder("b", "bac id of ace file")
                    .isRequired(true)
                    .build());
        options.addOption(new CommandLineOptionBuilder("method", "assembly method default = " + DEFAULT_ASSEMBLY_METHOD)
                .build());
        
        options.addOption(new CommandLineOptionBuilder("o", "output annotation tasm file")
                    .isRequired(true)
                    .build());

        // Checked before parsing, so help can be shown without the required -b and -o options.
        if (CommandLineUtils.helpRequested(args)) {
            printHelp(options);
            System.exit(0);
        }
        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            String bacId= commandLine.getOptionValue("b");
            // Taken once here, so every contig written in this run gets the same EDIT_DATE.
            DateTime editDate = new DateTime(DateTimeUtils.currentTimeMillis());
            String assemblyMethod= commandLine.hasOption("method")? commandLine.getOptionValue("method") : DEFAULT_ASSEMBLY_METHOD;
            // Opening the stream creates or truncates the output file before any input is read.
            OutputStream out = new FileOutputStream(commandLine.getOptionValue("o"));

            if(commandLine.hasOption("ace")){
                File aceFile =new File(commandLine.getOptionValue("ace"));
                handleAceFile(aceFile, bacId, editDate, assemblyMethod, out);
            }else{
                File fastaFile =new File(commandLine.getOptionValue("fasta"));
                handleFastaFile(fastaFile, bacId, editDate, assemblyMethod, out);
            }
           
        } catch (ParseException e) {
            // Bad arguments print the stack trace and the usage text, then exit with status 1.
            e.printStackTrace();
            printHelp(options);
            System.exit(1);
        }
    }

    private static void handleFastaFile(File fastaFile, final String bacId, final DateTime editDate, final String assemblyMethod,
            final OutputStream out) throws IOException {
        FastaVisitor visitor = new FastaVisitor(){
            // shared across records so each contig gets its own id and a separator
            int asmbl_id =0;

            @Override
            public void visitEnd() {
               //no-op
            }

            @Override
            public FastaRecordVisitor visitDefline(
                    FastaVisitorCallback callback, String id,
                    String optionalComment) {
                // The record visitor gets the whole record body at once, so each FASTA record
                // becomes exactly one contig.
                return new AbstractFastaRecordVisitor(id, optionalComment) {
                    @Override
                    protected void visitRecord(String id, String comment,
                            String entireBody) {
                        // The body is used as is, gaps included, so the contig consensus keeps the
                        // gapped layout.
                        DefaultTasmContig.Builder contig = new DefaultTasmContig.Builder(id,
                                new NucleotideSequenceBuilder(entireBody).build());
                        // A FASTA record carries no read data, so coverage is fixed at 0.00 and
                        // the read count is set to 1.
                        contig.addAttribute(TasmContigAttribute.AVG_COVERAGE, "0.00");
                        // The id is the current counter value, so records are numbered 0, 1, 2 in
                        // file order.
                        contig.addAttribute(TasmContigAttribute.ASMBL_ID, asmbl_id +"");
                        String segment=getComName(id);
                        contig.addAttribute(TasmContigAttribute.COM_NAME, segment);
                        contig.addAttribute(TasmContigAttribute.BAC_ID, ""+bacId);
                        // E.g. bac id 1234 and contig HA_1_1701 give the comment 1234-HA.
                        contig.addAttribute(TasmContigAttribute.COMMENT, String.format("%s-%s", bacId, segment));
                        contig.addAttribute(TasmContigAttribute.METHOD, assemblyMethod);
                        contig.addAttribute(TasmContigAttribute.EDIT_DATE, EDIT_DATE_FORMATTER.print(editDate));
                        contig.addAttribute(TasmContigAttribute.EDIT_PERSON, System.getProperty("user.name"));
                        contig.addAttribute(TasmContigAttribute.NUMBER_OF_READS, "1");
                        
                        // Ungaps a copy of the consensus builder, so the contig keeps its gapped
                        // consensus while this attribute holds the gap-free bases.
                        contig.addAttribute(TasmContigAttribute.UNGAPPED_CONSENSUS, contig.getConsensusBuilder().copy().ungap().toString());
                        
                        try {
                            // A separator is written only before the second and later contigs,
                            // never ahead of the first one.
                            if(asmbl_id >0){
                                TasmFileWriter.writeContigSeparator(out);
                            }
                            TasmFileWriter.write(contig.build(), out);
                            // Flushing after every contig puts each finished entry into the file
                            // before the next record is parsed.
                            out.flush();
                        } catch (IOException e) {
                            // visitRecord declares no checked exceptions, so the write failure is
                            // wrapped in an unchecked exception and ends parsing.
                            throw new IllegalStateException("error writing out tasm file",e);
                        }
                        // Incremented only after a successful write, which moves later records
                        // past the first-contig case above.
                        asmbl_id++;
                    }

                    String getComName(String contigId) {
                        // An id with no underscore is taken whole as the segment name; an id with
                        // an underscore must end in _start_end or it is rejected.
                        if (!contigId.contains("_")) {
                            return contigId;
                        }
                        Matcher matcher = ACE_CONTIG_ID_PATTERN.matcher(contigId);
                        if (!matcher.find()) {
                            throw new IllegalArgumentException("invalid contig id " + contigId);
                        }
                        return matcher.group(1);
                    }

                };
            }
            
        };
        // The parser pushes each record through the visitor; all writing happens inside the
        // callbacks.
        new NcbiGappedFastaParser2(fastaFile).accept(visitor);
    }

    private static void handleAceFile(File aceFile, final String bacId, final DateTime editDate, final String assemblyMethod,
            final OutputStream out) throws IOException {
        // The callbacks share state across a contig: visitNewContig starts a builder and resets
        // the counters, visitAceRead adds to the read-base total, and handleEndOfContig computes
        // coverage and writes the contig.
        AceFileVisitor visitor = new AbstractAceFileVisitor() {
            int asmbl_id =0;
            // Total valid basecalls over all reads of the current contig.
            long numberOfReadBases =0L;
            
            // Gapped consensus length of the current contig, used as the coverage denominator.
            double consensusLength =0D;
            // Null while the current contig has no reads, which tells handleEndOfContig to skip
            // it.
            DefaultTasmContig.Builder contig;
            
            @Override
            public EndContigReturnCode handleEndOfContig() {
                if(contig !=null){
                    double avgCoverage;
                    // Guards the division for an empty consensus.
                    if(consensusLength ==0){
                        avgCoverage=0D;
                    }else{
                        // E.g. 3000 read bases over a 1000-base consensus gives 3.00.
                        avgCoverage = numberOfReadBases/ consensusLength;
                    }
                    contig.addAttribute(TasmContigAttribute.AVG_COVERAGE, String.format("%.2f", avgCoverage));
                    
                    try {
                        if(asmbl_id >0){
                            TasmFileWriter.writeContigSeparator(out);
                        }
                        TasmFileWriter.write(contig.build(), out);
                        out.flush();
                    } catch (IOException e) {
                        throw new IllegalStateException("error writing out tasm file",e);
                    }
                    asmbl_id++;
                }
                // Parsing always continues to the next contig, including after a contig is
                // skipped.
                return EndContigReturnCode.KEEP_PARSING;
            }

            @Override
            protected void visitNewContig(String contigId,
                    NucleotideSequence consensus, int numberOfBases,
                    int numberOfReads, boolean complemented) {
                // Contigs without reads are never written and do not advance asmbl_id, so the ids
                // of written contigs stay consecutive.
                if(numberOfReads <1){
                    contig = null;
                }else{
                    contig = new DefaultTasmContig.Builder(contigId,
                            consensus);
                    contig.addAttribute(TasmContigAttribute.ASMBL_ID, asmbl_id +"");
                    String segment=getComName(contigId);;
                    contig.addAttribute(TasmContigAttribute.COM_NAME, segment);
                    contig.addAttribute(TasmContigAttribute.BAC_ID, ""+bacId);
                    contig.addAttribute(TasmContigAttribute.COMMENT, String.format("%s-%s", bacId, segment));
                    contig.addAttribute(TasmContigAttribute.METHOD, assemblyMethod);
                    contig.addAttribute(TasmContigAttribute.EDIT_DATE, EDIT_DATE_FORMATTER.print(editDate));
                    contig.addAttribute(TasmContigAttribute.EDIT_PERSON, System.getProperty("user.name"));
                    // The read count is set to 1 whatever numberOfReads says.
                    contig.addAttribute(TasmContigAttribute.NUMBER_OF_READS, "1");
                    
                    contig.addAttribute(TasmContigAttribute.UNGAPPED_CONSENSUS, contig.getConsensusBuilder().copy().ungap().toString());
                    // The consensus length includes gaps, so coverage is read bases per gapped
                    // consensus position.
                    consensusLength = consensus.getLength();
                    
                    // Reset here because the read total would otherwise carry over from the
                    // previous contig.
                    numberOfReadBases=0L;
                }
            }

            @Override
            protected void visitAceRead(String readId,
                    NucleotideSequence validBasecalls, int offset,
                    Direction dir, Range validRange, PhdInfo phdInfo,
                    int ungappedFullLength) {
                // Only the valid basecall range of each read counts toward coverage.
                numberOfReadBases+= validBasecalls.getLength();
            }
            
            String getComName(String contigId) {
                if (!contigId.contains("_")) {
                    return contigId;
                }
                Matcher matcher = ACE_CONTIG_ID_PATTERN.matcher(contigId);
                if (!matcher.find()) {
                    throw new IllegalArgumentException("invalid contig id " + contigId);
                }
                return matcher.group(1);
            }
            
        };
        AceFileParser.parse(aceFile, visitor);
    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("generateAnnotationTasm [-ace <ace file> -fasta <ncbi gapped fasta file>] -b <bac_id> -o <output .tasm file> [OPTIONS]",
                        "Read an ace file OR a NCBI gapped fasta file of scaffolding information " +
                        "and generate an 'annotation tasm' file which contains only the consensus of each contig or scaffold. ",
                options, "Created by Alex Doe");
    }

}
