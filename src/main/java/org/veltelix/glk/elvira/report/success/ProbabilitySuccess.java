/*
 * Tallies forward and reverse sequencing outcomes per bin and per cloning system, then writes one
 * CSV per bin with counts and PCR/sequencing probabilities. handleSuccess finds the cloning system
 * through the read's first amplicon-type parent extent and records each FORWARD or REVERSE event
 * by sequence name in a DefaultSuccessGroup. report writes, for each bin, a header, one row per
 * cloning system with its representative primers, counts and probabilities, then a summary row
 * over all of that bin's groups. main is a manual driver that feeds reads from matching cloning
 * systems and prints the report to standard output.
 */
package org.veltelix.glk.elvira.report.success;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Library;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class ProbabilitySuccess implements SuccessListener{

	/**
	 * Extent type used to walk up from a read's extent to its amplicon, whose library gives the
	 * cloning system.
	 */
	private ExtentType ampliconType;
	//bin to library's cloning system to success group
	ConcurrentHashMap<String, ConcurrentHashMap<CloningSystem, DefaultSuccessGroup>> map;
	private GLKHelper helper;

	/**
	 * Looks up the amplicon extent type once through the helper. The helper is also kept to
	 * resolve cloning systems by name during report.
	 */
	public ProbabilitySuccess(GLKHelper helper){
		ampliconType = helper.getExtentType(ExtentTypeName.AMPLICON);
		map = new ConcurrentHashMap<>();
		this.helper = helper;
	}
	@Override
	public void handleSuccess(SuccessEvent successEvent) {
		SequenceRead read = successEvent.getSource();
		Extent amplicon = read.getExtent().getFirstParentWhoseTypeIs(ampliconType);
		
		CloningSystem cloningSystem = amplicon.getLibrary().getCloningSystem();
		
		String bin = successEvent.getBin();
		// putIfAbsent followed by get makes concurrent events for a new bin share one inner map
		// instead of replacing each other's. The same pattern is used for the cloning system
		// below.
		map.putIfAbsent(bin, new ConcurrentHashMap<CloningSystem, DefaultSuccessGroup>());
		
		ConcurrentHashMap<CloningSystem, DefaultSuccessGroup> cloningSystemMap = map.get(bin);
		
		
		cloningSystemMap.putIfAbsent(cloningSystem, new DefaultSuccessGroup());
		
		DefaultSuccessGroup successGroup = cloningSystemMap.get(cloningSystem);
		SequenceDirection direction = successEvent.getDirection();
		// Only forward and reverse reads are recorded. Any other direction is printed and skipped,
		// so it affects no counts.
		if(direction ==SequenceDirection.FORWARD || direction ==SequenceDirection.REVERSE){
			successGroup.add(read.getSequence().getName(),direction, successEvent.isSuccess());
		}else{
			System.out.println("ignoring sequence "+ read.getSequence().getName()+ " which has dir ="+direction);
		}
		
	}

	@Override
	public void report(String prefix) throws Exception {
		// Each bin gets its own output stream, closed after that bin's summary row.
		for(Map.Entry<String, ConcurrentHashMap<CloningSystem, DefaultSuccessGroup>> entry : map.entrySet()){
			//prob.csv
			OutputStream out= createOutputStream(prefix, entry);
			
			writeHeader(out);
			List<SuccessGroup> allSuccessGroups = new ArrayList<>();
			for(Map.Entry<CloningSystem,DefaultSuccessGroup> cloningSystemEntry : entry.getValue().entrySet()){
				//write primerinfo, avg, count . . .
				StringBuilder result = new StringBuilder();
				final String primerInfo = generatePrimerInfoFor(cloningSystemEntry.getKey().getName());
				result.append(primerInfo);
				result.append(",");
				//write summary
				DefaultSuccessGroup successGroup = cloningSystemEntry.getValue();
				// compute is run on each group before its counts are read, and before the
				// composite summary is built from those groups.
				successGroup.compute();
				result.append(generateOutputFor(successGroup));
				result.append(String.format("%n"));
				out.write(result.toString().getBytes());
				allSuccessGroups.add(successGroup);
			}
			StringBuilder result = new StringBuilder();
			// Four empty fields stand in for the primer name and sequence columns so the summary
			// counts line up under the header.
			result.append(",,,,");
			//write summary
			
			result.append(generateOutputFor(new CompositeSuccessGroup(allSuccessGroups)));
			result.append(String.format("%n"));
			out.write(result.toString().getBytes());
			out.close();
		}
		
	}
	/**
	 * Protected so that a subclass can send a bin's output elsewhere, as main does with standard
	 * output.
	 */
	protected OutputStream createOutputStream(String prefix,
			Map.Entry<String, ConcurrentHashMap<CloningSystem, DefaultSuccessGroup>> entry)
			throws FileNotFoundException {
		return new FileOutputStream(prefix+"."+entry.getKey() +".prob.csv");
	}
	/**
	 * Returns four CSV fields: forward primer name and sequence, then reverse primer name and
	 * sequence.
	 */
	private String generatePrimerInfoFor(String cloningSystemName){
		CloningSystem cloningSystem = helper.getCloningSystemByName(cloningSystemName);
		StringBuilder result = new StringBuilder();
		writeTrimSequenceInfo(result, cloningSystem.getRepresentativeTrimSequence(SequenceDirection.FORWARD));
		result.append(",");
		writeTrimSequenceInfo(result, cloningSystem.getRepresentativeTrimSequence(SequenceDirection.REVERSE));
		return result.toString();
	}
	private void writeTrimSequenceInfo(StringBuilder result,
			TrimSequence trimSequence) {
		// A missing trim sequence still takes two fields, so the columns stay aligned.
		if(trimSequence ==null){
			result.append(" , ");
		}
		else{
			result.append(trimSequence.getName());
			result.append(",");
			result.append(trimSequence.getSequence());
		}
	}
	private void writeHeader(OutputStream out) throws IOException{
		StringBuilder result = new StringBuilder();
		result.append("Forward Primer Name,");
		result.append("Forward Primer Sequence,");
		result.append("Reverse Primer Name,");
		result.append("Reverse Primer Sequence,");
		
		
		result.append("# forward and reverse sequencing success,");
		result.append("# forward sequencing success and reverse sequencing failure,");
		result.append("# forward sequencing failure and reverse sequencing success,");
		result.append("# forward and reverse sequencing failure,");
		result.append("Probability of PCR Success,");
		result.append("Probability of forward Sequencing Success,");
		result.append("Probability of Reverse Sequencing Success,");
		result.append("Probability of PCR Failure,");
		result.append(String.format("%n"));
		out.write(result.toString().getBytes());
		
	}
	/**
	 * Writes the four paired-outcome counts, then the four probabilities derived from the same
	 * group by MaximaPcrProbabilitySuccess.
	 */
	private String generateOutputFor(SuccessGroup successGroup) throws IOException{
		StringBuilder result = new StringBuilder();
		result.append(successGroup.getSuccessInBothDirections().getSuccessCount());
		result.append(",");
		result.append(successGroup.getSuccessInForwardButNotReverse().getSuccessCount());
		result.append(",");
		result.append(successGroup.getSuccessInReverseButNotForward().getSuccessCount());
		result.append(",");
		result.append(successGroup.getSuccessInNeitherDirection().getSuccessCount());
		result.append(",");
		PcrProbablitySuccess pcrProbSuccess = new MaximaPcrProbabilitySuccess(successGroup);
		result.append(toStringOfProbability(pcrProbSuccess.getProbabilityOfPcrSuccess()));
		result.append(",");
		result.append(toStringOfProbability(pcrProbSuccess.getProbabilityOfForwardSequenceSuccess()));
		result.append(",");
		result.append(toStringOfProbability(pcrProbSuccess.getProbabilityOfReverseSequenceSuccess()));
		result.append(",");
		result.append(toStringOfProbability(pcrProbSuccess.getProbabilityOfPcrFailure()));
		
		return result.toString();
	}
	/**
	 * A null probability is shown as " - ". Otherwise the fraction is shown as a percentage with
	 * two decimals, so 0.4567 becomes "45.67%".
	 */
	private String toStringOfProbability(Double percent){
		if(percent ==null){
			return " - ";
		}
		return String.format("%.02f%%", percent * 100d);
	}
	public static void main(String[] args) throws Exception {
		Session session = new CTMElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build();
		GLKHelper helper = new HibernateGLKHelper(session);
		// Overrides createOutputStream so that each bin's CSV goes to standard output and not to a
		// file.
		ProbabilitySuccess sut = new ProbabilitySuccess(helper){
			@Override
			protected OutputStream createOutputStream(String prefix,
					java.util.Map.Entry<String, ConcurrentHashMap<CloningSystem, DefaultSuccessGroup>> entry)
					throws FileNotFoundException {
				return System.out;
			}
			
		};
		int counter =0;
		Set<SequenceRead> readsSeen = new HashSet<>();
		
		
		TrimSequence reverse = helper.getTrimSequenceByName("HA_equine_H7N7_M13_769R");
		TrimSequence forward = helper.getTrimSequenceByName("HA_equine_H7N7_M13_39F");
		
		TreeSet<String> names = new TreeSet<>();
		// Uses only cloning systems that have the forward trim sequence and whose representative
		// reverse trim sequence equals the looked-up reverse one.
		for(CloningSystem cs : forward.getCloningSystems()){
			if(reverse.equals(cs.getRepresentativeTrimSequence(SequenceDirection.REVERSE))){
				for(Library library : helper.getLibrariesThatHaveCloningSystem(cs)){
					for(Extent extent : helper.getExtentsThatBelongToLibrary(library)){
						System.out.println(extent.getReference());
						for(SequenceRead read : extent.getSequences()){
							GlkSequence sequence = read.getSequence();
							if(sequence.getName().contains("H12NS")){
								System.out.println("\t"+sequence.getName() +" ("+sequence.getTrash() +" ) ");
								for(AssemblySequenceRead csread :helper.getAssemblySequenceReadsFor(read)){
									System.out.println(csread.getContig().getCommonName());
								}
							}
							
							System.out.println("\t"+sequence.getName() +" ("+sequence.getTrash() +" ) ");
							names.add(sequence.getName() +" ("+sequence.getTrash() +" ) "+read.getType().getName());
							counter++;
							readsSeen.add(read);
							// All events go into one bin named testProb, and a read counts as a
							// success when its trash is NONE.
							SuccessEvent evnt = new SuccessEvent(read, read.getDirection(),
									sequence.getTrash() == SangerTrash.NONE, "testProb");
							
							
							sut.handleSuccess(evnt);
						}
					}
				}
			}
		}
		System.out.println("counter ="+counter);
		System.out.println("names size ="+names.size());
		System.out.println("reads seen size ="+readsSeen.size());
		sut.report("test");
	}

}
