/*
 * Command-line loader that adds named segment child extents under each sample listed in a tuple
 * file. main parses the options and checks every requested segment name against the project's
 * canonical region names. It then collects sample ids from the tuple file, opens a database
 * session and passes it with a helper to createSegmentsFor. That method looks up the sample and
 * segment types and the two name attributes once, then creates the missing segments sample by
 * sample, each in its own transaction.
 */
package org.veltelix.glk.elvira.load;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.util.JoinedStringBuilder;

public class CreateSampleSegments {
    private final GLKHelper helper;
    
    /**
     * Unchecked error listing every user-supplied segment name that matched no canonical region
     * name; main does not catch it, so it propagates before any database session is opened.
     */
    public static class TypoedSegmentNamesException extends RuntimeException{

        public TypoedSegmentNamesException(List<String> segmentNames) {
            super(new JoinedStringBuilder(segmentNames)
                            .glue(", ")
                            .prefix("the following segments are spelled incorrectly : ")
                            .build());
        }
    }

    /**
     * A private copy of the caller's names, kept in order, so later changes to the caller's list
     * do not alter which segments are created.
     */
    private final List<String> segmentNames = new ArrayList<>();
	/**
	 * Session whose transactions wrap each sample's changes; main builds the helper on this same
	 * session.
	 */
	private final Session session;


    public CreateSampleSegments(Session session, GLKHelper helper,List<String> segmentNames) {
        this.helper = helper;
        this.segmentNames.addAll(segmentNames);
		this.session = session;
    }



    
    /**
     * Samples are processed in order, and each is committed before the next begins, so after a
     * failure the earlier samples stay saved and only the most recently begun transaction is
     * rolled back; the error is rethrown as IllegalStateException.
     */
    public void createSegmentsFor(List<String> sampleRefIds){
        
        ExtentType sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
        ExtentType segmentType = helper.getExtentType(ExtentTypeName.SEGMENT);
        ExtentAttributeType legacyNameAttribute = helper.getExtentAttributeType("name");
        ExtentAttributeType vgdNameAttribute = helper.getExtentAttributeType("segment_name");

        
        Transaction tx=null;
		try {
			for(String sampleRefId : sampleRefIds){
				Extent sample = helper.getExtent(sampleType, sampleRefId );
				System.out.println(sample);
				tx= session.beginTransaction();


				List<String> segmentsCreated = new ArrayList<>();
				for(String segmentName : segmentNames){
					// The child reference is the sample reference and segment name joined by an
					// underscore, e.g. reference 1234 and segment segA give 1234_segA; the plain
					// segment name is passed as the third argument and stored in both name
					// attributes.
					String vaporCreatedSegmentName = String.format("%s_%s", sample.getReference(),segmentName);
					// Existing segments are reported on stderr and skipped, so rerunning with the
					// same samples and names does not add them again.
					if(!sample.hasChild(segmentType,vaporCreatedSegmentName)){
						Extent newChild = sample.addChild(segmentType, vaporCreatedSegmentName, segmentName);
						newChild.setAttribute(legacyNameAttribute, segmentName);
						newChild.setAttribute(vgdNameAttribute, segmentName);
						segmentsCreated.add(segmentName);
					}else{
						System.err.printf("sample %s already has a segment named %s skipping segment%n", sampleRefId, segmentName);
					}
				}
				// The sample is saved and committed once, after all its segments are added, so one
				// sample's new segments are committed together.
				session.save(sample);
				tx.commit();
				System.out.printf("%s : created %d segments %s%n", sampleRefId, segmentsCreated.size(), segmentsCreated);
			}
		}catch(Exception e) {
			if(tx!=null) {
				tx.rollback();
			}
			throw new IllegalStateException("error committing database, rolling back transaction...", e);
		}
    }
    
    public static void main(String[] args) throws FileNotFoundException {

    	Options options = new Options();

    	ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);

    	options.addOption(
    			new CommandLineOptionBuilder("t", "path to tuple file")
    			.isRequired(true)
    			.longName("tuple")
    			.build());
		options.addOption(
				new CommandLineOptionBuilder("s","comma separated list of segments to create for each sample")
						.isRequired(true)
						.longName("segments")
						.build());

        options.addOption(CommandLineUtils.createHelpOption());

    	// Help is checked before parsing, so asking for it does not fail on the required -t and -s
    	// options.
    	if(CommandLineUtils.helpRequested(args)){
    		printHelp(options);
    		System.exit(0);
    	}
    	try{
    		CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
    		ProjectDbAuthorizer auth =ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine);
    		List<String> segments= new ArrayList<>();
			// The -s value is split on commas and each piece is trimmed, so "segA, segB" yields
			// segA and segB.
			for(String segment : commandLine.getOptionValue("s").split(",")) {
				segments.add(segment.trim());
			}
			// Validation runs before the tuple file is read or a session is opened, so a
			// misspelled name changes nothing in the database.
			validateSegmentNames(auth.getProject(), segments);


    		File tupleFile = new File(commandLine.getOptionValue("t"));

    		List<String> sampleIds = new ArrayList<>();
    		for(ElviraTuple tuple : NextGenUtil.parseElviraTupleFile(tupleFile)){

    			sampleIds.add(tuple.getSampleId());
    		}

    		
    		Session session = new ElviraGLKSessionBuilder(auth)
            .build();
    		GLKHelper helper = new HibernateGLKHelper(session);

    		CreateSampleSegments creator = new CreateSampleSegments(session, helper, segments);
    		creator.createSegmentsFor(sampleIds);
			session.close();
    	} catch (ParseException e) {
    		e.printStackTrace();
    		printHelp(options);
    		System.exit(1);

    	}
    }

	private static void validateSegmentNames(String project, List<String> userInputSegments) {
		Set<String> segmentNames = ElviraUtil.getCanonicalRegionNamesFor(project);
		List<String> typoedSegments = new ArrayList<>();
		for(String userInputSegment : userInputSegments) {
			// Each input name is reduced by getNonMixedSegmentName before the lookup, but the
			// original spelling is what gets reported.
			String unmixedSegmentName = NextGenUtil.getNonMixedSegmentName(userInputSegment, true);
			if(!segmentNames.contains(unmixedSegmentName)) {
				typoedSegments.add(userInputSegment);
			}
		}
		if(!typoedSegments.isEmpty()) {
			throw new TypoedSegmentNamesException(typoedSegments);
		}
	}

	private static void printHelp(Options options) {
    	HelpFormatter formatter = new HelpFormatter();
    	formatter.printHelp("createSampleSegment -D <db> -s <segment names> -t <tuple file>",
                "Create GLK segment Extents with the given names for the given samples",
                options,
                "Created by Alex Morgan;");
    }
}
