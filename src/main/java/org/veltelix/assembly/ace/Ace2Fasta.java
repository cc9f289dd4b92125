/*
 * Command-line tool that parses -ace and -out, streams every contig of the ace file through a
 * FASTA writer, and writes each consensus with its gaps removed. The contig iterator is opened
 * before the writer. The finally block hands both to IOUtil.closeAndIgnoreErrors, so each is
 * released however the loop ends.
 */
package org.veltelix.assembly.ace;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceFileDataStoreBuilder;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;

/**
 * Writes the ungapped consensus of every contig of an ace file as FASTA, in ace order, one
 * record per contig named by its contig id.
 */
public class Ace2Fasta {

    public static void main(String[] args) throws IOException, DataStoreException, ParseException {
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("ace", "path to the ace file (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("out", "path to the consensus FASTA to write (required)")
                .isRequired(true)
                .build());
        options.addOption(CommandLineUtils.createHelpOption());
        // Help is checked on the raw arguments before parsing, so -help works without the required
        // options, whose absence would otherwise fail the parse.
        if (CommandLineUtils.helpRequested(args)) {
            new HelpFormatter().printHelp("ace2fasta -ace <ace file> -out <fasta file>",
                    "write the consensus of each contig of an ace file as FASTA", options, "");
            return;
        }
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
        StreamingIterator<AceContig> contigs = new AceFileDataStoreBuilder(new File(commandLine.getOptionValue("ace")))
                .hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
                .build()
                .iterator();
        // Declared null outside the try so the finally can still release the contig iterator when
        // building the writer fails.
        NucleotideSequenceFastaRecordWriter writer = null;
        try {
            writer = new NucleotideSequenceFastaRecordWriterBuilder(new File(commandLine.getOptionValue("out"))).build();
            while (contigs.hasNext()) {
                AceContig contig = contigs.next();
                // Ungapping drops the consensus gap columns: a consensus of A, C, gap, G, T is
                // written as ACGT.
                writer.write(contig.getId(), new NucleotideSequenceBuilder(contig.getConsensusSequence()).ungap().build());
            }
            // Closed inside the try so a failure while finishing the file reaches the caller,
            // rather than only the close call in the finally.
            writer.close();
        } finally {
            IOUtil.closeAndIgnoreErrors(contigs, writer);
        }
    }
}
