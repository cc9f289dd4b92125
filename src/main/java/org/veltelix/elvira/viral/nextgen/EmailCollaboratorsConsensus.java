package org.veltelix.elvira.viral.nextgen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.commonx.net.EmailBuilder;
import org.veltelix.commonx.net.JCVIEmailBuilder;
import org.veltelix.glk.Assembly;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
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
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.JoinedStringBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * {@code EmailCollaboratorsConsensus} sends the collaborators of a collection
 * an e-mail with a multi fasta of the consensus sequences of their samples,
 * grouped by the date the samples become eligible for GenBank release.
 */
public class EmailCollaboratorsConsensus {
	
	/**
	 * Number of days added to the run time to get the release date when a sample has no
	 * days_to_hold attribute.
	 */
	public static final int DEFAULT_DAYS_TO_HOLD=45;
	
	/**
	 * Prints the release date in the e-mail as year, abbreviated month name and day.
	 */
	private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MMM-dd");
	
	public static void main(String[] args) throws AddressException, MessagingException, IOException {
        Options options = new Options();        
        options.addOption(CommandLineUtils.createHelpOption());
        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options,false);
        OptionGroup inputGroup = new OptionGroup();
        inputGroup.setRequired(true);
        options.addOption(new CommandLineOptionBuilder("tuple", "tuple file of samples to send")
							.build());
        options.addOption(new CommandLineOptionBuilder("send_to_collaborator", "should send to collaborator's " +
        												"email as stored in GLK Extent Attribute " +
        												"'collection_review_email'")
        						.isFlag(true)
        							.build());
        options.addOption(new CommandLineOptionBuilder("cc", "comma separated list of " +
        		"people to CC this email to")
				.build());
        
        
        // -db_only and -ace are in one group, so they cannot be combined.
        OptionGroup filterOptions = new OptionGroup();
        
        filterOptions.addOption(new CommandLineOptionBuilder("db_only", "the sample consensus "
        			+ "files should be taken ONLY from the project db (defaults to next-gen file system, then project db if ace file isn't found)")
				.isFlag(true)
				.build());
        
        filterOptions.addOption(new CommandLineOptionBuilder("ace", "version of ace to use for example if '-ace 1' is specified then only ace.1 will be used.  If this option isn't specified, then the latest ace will be used for non-db submissions")
					.build());
        
        
        
        options.addOptionGroup(filterOptions);
        // Help is checked before parsing, so -help works without the other options being present.
        if(CommandLineUtils.helpRequested(args)){
			printHelp(options);
			System.exit(0);
		}
        try{
        	CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
        	
        	DirectoryFileServer.TemporaryDirectoryFileServer tmpDir = DirectoryFileServer.createTemporaryDirectoryFileServer();
        	
        	boolean emailCollaborators =commandLine.hasOption("send_to_collaborator");
        	
        	boolean pullFromProjectDbOnly =commandLine.hasOption("db_only");
        	
        	List<String> ccList = new ArrayList<String>();
        	if(commandLine.hasOption("cc")){
        		// Unlike the collaborator addresses, cc entries are used exactly as split, without
        		// trimming.
        		for(String address : commandLine.getOptionValue("cc").split(",")){
        			ccList.add(address);
        		}
        	}
        	
        	
        	// One timestamp is taken for the whole run so samples with the same hold period get
        	// equal DateTime keys and land in the same e-mail. Reading the clock per sample would
        	// split them into separate groups.
        	DateTime currentDateTime = new DateTime(DateTimeUtils.currentTimeMillis());
        	
        	// One session per project key in the tuple file. It is closed only after every
        	// collection of that project has been e-mailed.
        	for(Map.Entry<String, List<ElviraTuple>> entry : NextGenUtil.parseElviraTupleFileMap(new File(commandLine.getOptionValue("tuple"))).entrySet()){
        		// A TreeSet, so samples listed more than once in the tuple file are fetched but
        		// kept only once per collection.
        		Map<String, Set<Extent>> samplesByCollection = new HashMap<String, Set<Extent>>();
    			ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder(entry.getKey()).build();
    			Session session = new CTMElviraGLKSessionBuilder(auth).build();
    			GLKHelper glkHelper = new HibernateGLKHelper(session);
    			ExtentType collectionType = glkHelper.getExtentType(ExtentTypeName.COLLECTION);
    			ExtentType sampleType = glkHelper.getExtentType(ExtentTypeName.SAMPLE);
    			
    			ExtentAttributeType speciesCodeType = glkHelper.getExtentAttributeType("species_code");
    			ExtentAttributeType subtypeType = glkHelper.getExtentAttributeType("subtype");
    			ExtentAttributeType blindedNumberType =glkHelper.getExtentAttributeType("blinded_number");
    			ExtentAttributeType collaborator_review_email = glkHelper.getExtentAttributeType("collection_review_email");
    			ExtentAttributeType daysToHoldType = glkHelper.getExtentAttributeType("days_to_hold");
    			
    			for(ElviraTuple tuple : entry.getValue()){
    				//build map of the samples by collection
    				
    				String collection = tuple.getCollectionCode();
    				if(!samplesByCollection.containsKey(collection)){
    					samplesByCollection.put(collection, new TreeSet<Extent>());
    				}
    				samplesByCollection.get(collection).add(glkHelper.getExtent(sampleType, tuple.getSampleId()));
    				
    			}
    			
    		
    			for(Map.Entry<String,Set<Extent>> collectionEntry : samplesByCollection.entrySet()){
         			
    				Extent collection= glkHelper.getExtent(collectionType, collectionEntry.getKey());
    				//for each collection build relevant fastas for each set of 
        			//samples
        			Set<Extent> samples=collectionEntry.getValue();
        			
        			
        			// Addresses are trimmed, and duplicates are dropped in first-seen order. The
        			// set stays empty unless -send_to_collaborator is given, so only the cc list
        			// receives the mail.
        			Set<String> collaboratorEmailAddresses = new LinkedHashSet<String>();
        			if(emailCollaborators){
        				for(String address : collection.getAttribute(collaborator_review_email).getValue().split(",")){
        					collaboratorEmailAddresses.add(address.trim());
        				}
        			}else{
        				System.out.println("not going to email collaborator but would have sent an email to : " + Arrays.asList(
        						collection.getAttribute(collaborator_review_email).getValue().split(",")));
        			}
       
        			
        			
        			Map<DateTime, Map<String,List<NucleotideSequenceFastaRecord>>> dateFastaMap;
        			if(pullFromProjectDbOnly){
        				dateFastaMap = createConsensusFastaMapFromProjectDbOnly(
        					glkHelper, speciesCodeType, subtypeType,
    						blindedNumberType, daysToHoldType, samples, currentDateTime,
    						auth.getProject()
        						);
        			}else{
        				// A non-numeric -ace value throws NumberFormatException. Without -ace,
        				// null selects the latest ace file.
        				Integer aceVersionToUse = commandLine.hasOption("ace") ? Integer.parseInt(commandLine.getOptionValue("ace")) : null;
        				dateFastaMap =createConsensusFastaMapFromNextGenThenProjectDb(
            					glkHelper, speciesCodeType, subtypeType, 
        						blindedNumberType, daysToHoldType, samples,
        						auth.getProject(),
        						currentDateTime,
        						aceVersionToUse);
        			}
        			
    				emailFastas(tmpDir, collection, dateFastaMap, collaboratorEmailAddresses, ccList);
    			}
    			session.close();
        	}
			
		        	
        }catch(ParseException e){
        	System.err.println(e.getMessage());
        	printHelp(options);
        	// A parse error prints the help and exits with status 0, the same as an explicit help
        	// request.
        	System.exit(0);
        }

		
    }
	
	private static Map<DateTime, Map<String,List<NucleotideSequenceFastaRecord>>> createConsensusFastaMapFromNextGenThenProjectDb(
			GLKHelper glkHelper, ExtentAttributeType speciesCodeType,
			ExtentAttributeType subtypeType,
			ExtentAttributeType blindedNumberType,
			ExtentAttributeType daysToHoldType, Collection<Extent> samples,
			String project, 
			DateTime currentDateTime,
			Integer aceVersionToUse) throws IOException {
		
		Map<DateTime, Map<String,List<NucleotideSequenceFastaRecord>>> dateFastaMap = 
			new LinkedHashMap<DateTime, Map<String,List<NucleotideSequenceFastaRecord>>>();
		for(Extent sample : samples){
			
			final String speciesCode=sample.getAttribute(speciesCodeType).getValue();
			ExtentAttribute subTypeAttribute = sample.getAttribute(subtypeType);
			final String subType;
			// A missing subtype is allowed only for project "giv2". For any other project the
			// exception aborts the run, and collections handled before this point have already
			// been e-mailed.
			if(subTypeAttribute ==null){
				if("giv2".equals(project)){
					subType=null;
				}else{
					throw new IllegalStateException(String.format("flu A sample %s is missing its subtype",sample.getReference()));
				}
			}else{
				subType = subTypeAttribute.getValue();
			}
			String blindedNumber = sample.getAttribute(blindedNumberType).getValue();
			final String sampleId = sample.getReference();
			List<String> keyElements = new ArrayList<String>(4);
			keyElements.add(sampleId);
			keyElements.add(blindedNumber);
			if(subType !=null){
				keyElements.add(subType);
			}
			keyElements.add(speciesCode);
			
			
			// The key is one line of the e-mail body: sample id, blinded number, subtype (only
			// when present) and species code, tab separated and ending in a newline. For example,
			// sample "1001", blinded "42", subtype "H1N1" and species "X" give
			// "1001\t42\tH1N1\tX\n". emailFastas appends another "\n", so on this path each sample
			// line is followed by a blank line.
			String mapKey = new JoinedStringBuilder(keyElements)
								.glue('\t')
								.suffix("\n")
								.build();
			int daysToHold = getDaysToHoldFor(sample, daysToHoldType);
			// The release date is the run time plus the hold days, e.g. the default of 45 days.
			// Samples are grouped by this exact DateTime.
			DateTime submissionDate = currentDateTime.plusDays(daysToHold);
			
			final Map<String,List<NucleotideSequenceFastaRecord>> fastaMap;
			if(!dateFastaMap.containsKey(submissionDate)){
				fastaMap = new LinkedHashMap<String, List<NucleotideSequenceFastaRecord>>();
				dateFastaMap.put(submissionDate, fastaMap);
			}else{
				fastaMap = dateFastaMap.get(submissionDate);
			}
			ElviraTuple tuple = DefaultElviraTuple.create(project, sample);
			File editDir = NextGenUtil.getConsedEditDirFor(tuple);
			// An ace file on the file system takes precedence. The project db is used only when no
			// ace file is found, and an empty db result is an error here.
			File aceFile = getAceFile(tuple, editDir, aceVersionToUse);
			if(aceFile !=null){
				
				final List<NucleotideSequenceFastaRecord> fastas = new ArrayList<NucleotideSequenceFastaRecord>();
				
				AceFileVisitor visitor = new AbstractAceFileVisitorContigBuilder(){

					@Override
					protected void visitContig(AceContigBuilder contigBuilder) {
						// The FASTA id is "<sampleId>_<contigId>", and the species code goes in
						// the defline comment.
						String id = sampleId+"_"+contigBuilder.getContigId();
						
						// Ungapping a copy leaves the contig builder's own consensus gapped.
						NucleotideSequence ungappedSequence = contigBuilder.getConsensusBuilder()
																				.copy()
																					.ungap()
																						.build();
						fastas.add(new NucleotideSequenceFastaRecordBuilder(id, ungappedSequence)
												.comment(speciesCode)
													.build());
						
					}
					
				};
				AceFileParser.parse(aceFile, visitor);
				fastaMap.put(mapKey, fastas);
				
				
			}
			else{
				//no ace use db
				List<NucleotideSequenceFastaRecord> fastas = getConsensusFastasFromDb(glkHelper, speciesCode, Integer.parseInt(sampleId));
				if(fastas.isEmpty()){
					throw new IllegalStateException("could not find ace file or project db assemblies for " + project + "  "+sampleId);
				}
				fastaMap.put(mapKey, fastas);
			}
			
			
		}
		return dateFastaMap;
	}

	/**
	 * Lookup order without a version is the latest ace with the tuple's prefix, then the latest
	 * with the "cas2consed" prefix. With a version, e.g. prefix "p" and version 2, it is "p.ace.2"
	 * and then "cas2consed.ace.2". Returns null when neither exists.
	 */
	private static File getAceFile(ElviraTuple tuple, File editDir, Integer aceVersionToUse) {
		
		String prefix = NextGenUtil.generatePrefixFor(tuple);
		final File aceFile;
		if(aceVersionToUse ==null){
			aceFile= ConsedUtil.getLatestAceFile(editDir, prefix);
			if(aceFile ==null){
				//if not found try for cas2consed naming convention
				return ConsedUtil.getLatestAceFile(editDir, "cas2consed");
			}
			return aceFile;
		}else{
			aceFile = new File(editDir, String.format("%s.ace.%d",prefix, aceVersionToUse));
			if(!aceFile.exists()){
				//if not found try for cas2consed naming convention
				File file = new File(editDir, String.format("cas2consed.ace.%d", aceVersionToUse));
				if(!file.exists()){
					return null;
				}
				return file;
			}
			return aceFile;
		}
		
		
		
	}

	protected static void emailFastas(
			DirectoryFileServer.TemporaryDirectoryFileServer tmpDir, 
			Extent collection,
			 Map<DateTime, Map<String, List<NucleotideSequenceFastaRecord>>> fastaMap,
			 Set<String> collaboratorEmailAddresses,
			List<String> ccAddresses) throws IOException,
			FileNotFoundException, MessagingException, AddressException {
		
		// One e-mail per release date, in the order the dates were first seen, each listing only
		// the samples held until that date.
		for(Map.Entry<DateTime, Map<String, List<NucleotideSequenceFastaRecord>>> entry : fastaMap.entrySet()){
		
			StringBuilder message = new StringBuilder(
					String.format("Hello,\n\n The following samples are eligible for\nGenbank release on %s.\n\nIf you have questions about these sequences\n" +
						"please contact Jane Roe at jroe@lab.example\n" +
							"or (555)555-0100.\n\n", dateFormatter.print(entry.getKey())));
			
			// Every release date of a collection asks for the same file name. Each file is written
			// and closed before its e-mail is built and sent.
			File tmpFile = tmpDir.createNewFile(collection.getReference()+".fasta.txt");
								
			NucleotideSequenceFastaRecordWriter writer = new NucleotideSequenceFastaRecordWriterBuilder(tmpFile).build();
			for(Map.Entry<String, List<NucleotideSequenceFastaRecord>> fastaEntry : entry.getValue().entrySet()){
				for(NucleotideSequenceFastaRecord fasta : fastaEntry.getValue()){
					writer.write(fasta);
				}
				message.append(fastaEntry.getKey()+"\n");
			}
			// Closing flushes the records before the file is attached.
			writer.close();
			
			EmailBuilder builder = 
				new JCVIEmailBuilder(ElviraUtil.GLK_EMAIL_SERVICE_ACCOUNT,"no-reply@lab.example")
					.subject("Viral Sample Sequences")
					.message(message.toString())
					.attachFile(tmpFile);
			if(!ccAddresses.isEmpty()){
				builder.addCCRecipients(ccAddresses.toArray(new String[0]));
			}
			// Collaborators are only addressed when the caller filled the set. CC recipients are
			// added independently.
			if(collaboratorEmailAddresses !=null && !collaboratorEmailAddresses.isEmpty()){
				builder.addRecipients(collaboratorEmailAddresses.toArray(new String[0]));
			}
			builder.send();
		}
	}

	protected static Map<DateTime, Map<String, List<NucleotideSequenceFastaRecord>>> createConsensusFastaMapFromProjectDbOnly(
			GLKHelper glkHelper, ExtentAttributeType speciesCodeType,
			ExtentAttributeType subtypeType,
			ExtentAttributeType blindedNumberType,
			ExtentAttributeType daysToHoldType, Collection<Extent> samples, 
			DateTime currentDateTime,
			String project) {

		Map<DateTime, Map<String,List<NucleotideSequenceFastaRecord>>> dateFastaMap = 
				new LinkedHashMap<DateTime, Map<String,List<NucleotideSequenceFastaRecord>>>();
		for(Extent sample : samples){
			
			String speciesCode=sample.getAttribute(speciesCodeType).getValue();
			ExtentAttribute subTypeAttribute = sample.getAttribute(subtypeType);
			String blindedNumber = sample.getAttribute(blindedNumberType).getValue();
			final String subType;
			if(subTypeAttribute ==null){
				if("giv2".equals(project)){
					subType=null;
				}else{
					throw new IllegalStateException(String.format("flu A sample %s is missing its subtype",sample.getReference()));
				}
			}else{
				subType = subTypeAttribute.getValue();
			}
			// The sample reference must parse as an integer. An empty assembly list is stored
			// without error on this path.
			Integer bacId = Integer.parseInt(sample.getReference());
			int daysToHold = getDaysToHoldFor(sample, daysToHoldType);
			DateTime submissionDate = currentDateTime.plusDays(daysToHold);
			final Map<String,List<NucleotideSequenceFastaRecord>> fastaMap;
			if(!dateFastaMap.containsKey(submissionDate)){
				fastaMap = new LinkedHashMap<String, List<NucleotideSequenceFastaRecord>>();
				dateFastaMap.put(submissionDate, fastaMap);
			}else{
				fastaMap = dateFastaMap.get(submissionDate);
			}
			
			List<NucleotideSequenceFastaRecord> fastas = getConsensusFastasFromDb(glkHelper, speciesCode, bacId);
			
			List<String> keyElements = new ArrayList<String>(4);
			keyElements.add(sample.getReference());
			keyElements.add(blindedNumber);
			if(subType !=null){
				keyElements.add(subType);
			}
			keyElements.add(speciesCode);
			// Unlike the next-gen path, this key has no trailing newline, so the message lines are
			// separated only by the "\n" that emailFastas appends.
			String mapKey = new JoinedStringBuilder(keyElements)
								.glue('\t')
								.build();
			
			fastaMap.put(mapKey, fastas);
			
		}
		return dateFastaMap;
	}

	/**
	 * Returns one ungapped record per current assembly of the given id. The list is empty when
	 * there are none.
	 */
	protected static List<NucleotideSequenceFastaRecord> getConsensusFastasFromDb(
			GLKHelper glkHelper, String speciesCode, Integer bacId) {
		List<NucleotideSequenceFastaRecord> fastas = new ArrayList<NucleotideSequenceFastaRecord>();
		for(Assembly currentAssembly : glkHelper.getCurrentAssembliesFor(bacId)){
			int asmblId = currentAssembly.getId();
			String comment = currentAssembly.getComment();
			// The id is "<assembly comment>_<assembly id>". It comes from the db, not from the
			// sample id used by the ace path.
			String fastaId = comment+"_"+asmblId;
			fastas.add(new NucleotideSequenceFastaRecordBuilder(fastaId, 
																		currentAssembly.getUngappedConsensus())
																						.comment(speciesCode)
																						.build());
		}
		return fastas;
	}

	private static int getDaysToHoldFor(Extent sample,
			ExtentAttributeType daysToHoldType) {
		// Without a days_to_hold attribute the sample is held DEFAULT_DAYS_TO_HOLD days. A
		// non-integer value throws NumberFormatException.
		int daysToHold = DEFAULT_DAYS_TO_HOLD;
		if(sample.hasAttribute(daysToHoldType)){
			daysToHold = Integer.parseInt(sample.getAttribute(daysToHoldType)
													.getValue());
		}
		return daysToHold;
	}
    
    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("emailCollaboratorsConsensus [-tuple | -collection] [-send_to_collaborator]",
                "generate a multi fasta of all the the contig consensus sequences and send an email with this multi fasta as" +
                		" an attachment.  Command invocation must" +
                		"specify -send_to_collaborators to actually send the email to them.\n\n" +
                				"The fastas are retrieved first from ace files on the file system, and if those aren't found for a given sample, the " +
                				"project database is tried.  Unless the -db_only option is given in which case only the project db is tried." ,
                options,
                "Created by Alex Example");
    }
    
   

}
