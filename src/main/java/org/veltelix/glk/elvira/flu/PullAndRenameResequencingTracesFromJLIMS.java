/*
 * Fetches resequencing traces for a set of sequencing plate barcodes and writes them, under
 * generated names, into an output directory. For each barcode a CSV manifest is downloaded into a
 * temporary directory, and then the ZTR traces of all plates are fetched as one zip. Manifest rows
 * fill three maps keyed by trace file ID (external ID, blinded number and direction). Those maps,
 * a database session and a blinded-number filter feed ElviraFluSequenceNameGenerator. Each zip
 * entry is decoded and named, and only entries given a non-null name are written. The manifests
 * and the zip must be in the temporary directory before the maps and the zip store are read.
 */
package org.veltelix.glk.elvira.flu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.common.io.fileServer.ReadWriteFileServer;
import org.veltelix.common.io.zip.ZipDataStore;
import org.veltelix.common.io.zip.ZipFileDataStore;
import org.veltelix.commonx.auth.BasicEncodedJCVIAuthorizer;
import org.veltelix.commonx.auth.DefaultJCVIAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.commonx.io.fileServer.traceFileServer.JTraceFilenameUtil;
import org.veltelix.commonx.io.fileServer.traceFileServer.JcviTraceFileServer;
import org.veltelix.commonx.jlims.dataDelivery.JlimsCsvReader;
import org.veltelix.commonx.jlims.dataDelivery.SequencingReports;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.TraceDecoderException;
import org.veltelix.jillion.trace.sanger.chromat.ztr.ZtrChromatogram;
import org.veltelix.jillion.trace.sanger.chromat.ztr.ZtrChromatogramBuilder;

public class PullAndRenameResequencingTracesFromJLIMS {

    public static void main(String[] args) throws ZipException, IOException, DataStoreException{
        Options options = new Options();
        // The server, database, password file and username options are read from the parsed
        // command line when the project database authorizer is built below.
        options.addOption(new CommandLineOptionBuilder("S", "server", "name of server")
                .longName("Server")
                .build());
        options.addOption(new CommandLineOptionBuilder("D", "database", "name of server")
                .build());
        options.addOption(new CommandLineOptionBuilder("p", "passfile","password file")
                .longName("passfile")
                .build());
        options.addOption(new CommandLineOptionBuilder("U", "username","name of user")
                .longName("username")
                .build());
        // The output directory is the only standalone required option.
        options.addOption(new CommandLineOptionBuilder("output", "path to output traces directory")
                            .isRequired(true)
                            .build());
        // In Commons CLI an option group allows at most one of its members. Because this group is
        // required, exactly one of an inline barcode list or a barcode file must be given.
        OptionGroup barcodeGroup = new OptionGroup();
        barcodeGroup.addOption(new CommandLineOptionBuilder("barcodes", "comma separated list of barcodes")
                                    .build());
        barcodeGroup.addOption(new CommandLineOptionBuilder("barcode_file", "file containing one barcode per line")
                                    .build());
        barcodeGroup.setRequired(true);
        options.addOptionGroup(barcodeGroup);

        // This group is not required, so at most one of the include and exclude files is given, or
        // neither.
        OptionGroup filterGroup = new OptionGroup();
        filterGroup.addOption(new CommandLineOptionBuilder("include_file","file of blinded numbers to include from these barcodes")
                                .build());
        filterGroup.addOption(new CommandLineOptionBuilder("exclude_file","file of blinded numbers to exclude from these barcodes")
                                .build());
        options.addOptionGroup(filterGroup);
        // The redo flag is passed straight to the name generator.
        options.addOption(new CommandLineOptionBuilder("redo", "samples are plate redos")
                                .isFlag(true)
                                .build());
        try{
            CommandLine commandLine =  CommandLineUtils.parseCommandLine(options, args);
            ProjectDbAuthorizer authorizer = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
            ReadWriteFileServer outputDir = DirectoryFileServer.createReadWriteDirectoryFileServer(commandLine.getOptionValue("output"));

            List<String> barcodes;
            if(commandLine.hasOption("barcodes")){
                // Entries are split on commas and used as written. For example, "P1,,P2" yields
                // P1, an empty entry and P2, and the loop below skips the empty entry.
                barcodes = Arrays.asList(commandLine.getOptionValue("barcodes").split(","));
            }else{
                barcodes = CommandLineUtils.getLinesFromFile(new File(commandLine.getOptionValue("barcode_file")));
            }
            DirectoryFileServer.ReadWriteDirectoryFileServer tempDir = DirectoryFileServer.createTemporaryDirectoryFileServer();
            List<String> barcodeList = new ArrayList<>();
            List<String> manifestFiles= new ArrayList<>();
            // Each non-blank barcode gets a manifest named after it; for example, barcode P1 gives
            // Reseq_Manifest_P1.csv. barcodeList keeps the same barcodes for the single trace
            // request.
            for(String sequenceBarcode : barcodes){
                if(sequenceBarcode.trim().isEmpty()){
                    continue;
                }
                String manifestFileName = String.format("Reseq_Manifest_%s.csv", sequenceBarcode);
                tempDir.putStream(manifestFileName, SequencingReports.getResequencingManifestFor(sequenceBarcode, SequencingReports.OUTPUT_TYPE.CSV));
                manifestFiles.add(manifestFileName);
                barcodeList.add(sequenceBarcode);
            }
            // This property must be set before the first HTTPS connection, because the JVM's
            // default SSL context reads its trust store when it is initialized.
            System.setProperty("javax.net.ssl.trustStore", "/usr/local/devel/JTC/prod/dataDelivery/lib/security/cacerts");
            String jcviTraceFileServerURL = "https://traces.example/trace-service/secure";
            JcviTraceFileServer traceFileServer = JcviTraceFileServer.createJcviTraceFileServer(jcviTraceFileServerURL,
                        new BasicEncodedJCVIAuthorizer(DefaultJCVIAuthorizer.DEFAULT_USER));
            // One request covers every plate, and the result comes back as a single zip stream. It
            // is saved to the temporary directory so it can later be opened as a file-backed zip
            // store.
            InputStream zipOfTraces = traceFileServer.getMultipleFilesAsStream(barcodeList,
                        JcviTraceFileServer.RequestType.SEQUENCER_PLATE_ID,
                            JcviTraceFileServer.FileType.ZTR,
                            JcviTraceFileServer.ReturnFormat.ZIP);
            tempDir.putStream("traces.zip", zipOfTraces);


            Map<String, String> traceFileIdToBlindedNumberMap = new HashMap<>();
            Map<String, String> traceFileIdToExternalIdMap = new HashMap<>();
            Map<String, SequenceDirection> traceFileIdToDirection = new HashMap<>();
            // All manifests feed the same three maps. If a trace file ID appears in several rows,
            // the last row read decides its values.
            for(String manifestFile : manifestFiles){
                JlimsCsvReader csvReader = new JlimsCsvReader(tempDir.getFileAsStream(manifestFile));
                Iterator<Map<String, String>> rowIter= csvReader.getRowIterator();
                while(rowIter.hasNext()){
                    Map<String, String> row = rowIter.next();
                    String traceFileId = row.get("Trace File ID");
                    // Rows without a Trace File ID are skipped, so their traces get no external
                    // ID, blinded number or direction.
                    if(traceFileId ==null){
                        continue;
                    }
                    traceFileIdToExternalIdMap.put(traceFileId, row.get("Amplicon ID"));
                    String dnaId = row.get("DNA ID");
                    traceFileIdToBlindedNumberMap.put(traceFileId, dnaId);
                    // The direction is parsed from the primer name column.
                    traceFileIdToDirection.put(traceFileId,SequenceDirection.forString(row.get("Primer Name")));

                }
                // Each reader is closed before the next manifest is opened.
                IOUtil.closeAndIgnoreErrors(csvReader);
            }
            // The session is built from the same authorizer read from the command line, and the
            // helper wraps it for the name generator.
            Session session = new CTMElviraGLKSessionBuilder(authorizer).build();
            GLKHelper helper = new HibernateGLKHelper(session);
            ElviraFluSequenceNameGenerator.BlindedNumberFilter blindedNumberFilter;
            // The option group allows at most one of these files. With neither file, an empty
            // filter is used.
            if(commandLine.hasOption("include_file")){
                blindedNumberFilter = ElviraFluSequenceNameGenerator.createIncludeBlindedNumberFilter(new File(commandLine.getOptionValue("include_file")));
            }else if(commandLine.hasOption("exclude_file")){
                blindedNumberFilter = ElviraFluSequenceNameGenerator.createExcludeBlindedNumberFilter(new File(commandLine.getOptionValue("exclude_file")));
            }else{
                blindedNumberFilter = ElviraFluSequenceNameGenerator.createEmptyBlindedNumberFilter();
            }
            boolean isRedo = commandLine.hasOption("redo");
            ElviraFluSequenceNameGenerator nameGenerator = new ElviraFluSequenceNameGenerator(helper, traceFileIdToExternalIdMap, traceFileIdToBlindedNumberMap, blindedNumberFilter, isRedo);

            ZipDataStore zipStore = ZipFileDataStore.create(tempDir.getFile("traces.zip"));
            // Entry IDs are the trace server's file names inside the zip.
            StreamingIterator iterator=zipStore.idIterator();
            while(iterator.hasNext()){
                String traceFileServerId = (String) iterator.next();
                // The numeric trace file ID extracted from the server file name is turned into its
                // decimal string, which is the form used to look it up in the manifest maps.
                String traceFileId = new Long(JTraceFilenameUtil.getTraceFileIDFrom(traceFileServerId)).toString();
                // This first stream is consumed by the chromatogram decoder.
                InputStream in = zipStore.get(traceFileServerId);
                ZtrChromatogram chromatogram;
                try{
                    chromatogram = new ZtrChromatogramBuilder(traceFileServerId, in).build();
                } catch (TraceDecoderException e) {
                    // A trace that fails to decode is not dropped here; it reaches the name
                    // generator with a null chromatogram, and the generator decides whether it
                    // gets a name.
                    chromatogram = null;
                }
                // The direction lookup gives null for a trace whose ID was in no manifest row.
                String generatedName = nameGenerator.generateIdFor(traceFileServerId, traceFileIdToDirection.get(traceFileId), chromatogram);
                if(generatedName!=null){
                    // A second stream is fetched because the first was already read by the
                    // chromatogram builder.
                    outputDir.putStream(generatedName, zipStore.get(traceFileServerId));
                }
            }
            // The zip store is closed before the temporary directory that holds its file, and the
            // name generator is closed last.
            zipStore.close();
            tempDir.close();
            outputDir.close();

            nameGenerator.close();
        } catch (ParseException e) {
            // Any command-line parse error prints usage and ends the process with status 1.
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(PullAndRenameResequencingTracesFromJLIMS.class.getName(), options);
            System.exit(1);
        }

    }

}
