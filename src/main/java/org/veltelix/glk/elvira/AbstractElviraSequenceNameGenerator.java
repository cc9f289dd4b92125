/*
 * Builds unique sequence names from a sample's library id, a run letter, a region number, the
 * plate and well names, the trim sequence's code and the read direction. Each candidate is checked
 * against the database through the helper and against the names this instance has recorded, and a
 * letter is advanced until a free name turns up. The attribute types used for these lookups are
 * fetched once, in the constructor. Only generateAndAddNextUsedSeqnameFor records its result, so
 * later calls on the same instance skip that name.
 */
package org.veltelix.glk.elvira;

import java.util.HashSet;
import java.util.Set;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttribute;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.helpers.GLKHelper;

/**
 * <code>AbstractElviraSequenceNameGenerator</code>
 * contains utility methods for Elvira name generation
 * that is used by multiple name generators
 *
 */
public class AbstractElviraSequenceNameGenerator {
	private final GLKHelper helper;
	private final TrimSequenceAttributeType sequenceCodeType;
	private final TrimSequenceAttributeType regionType;
	private final TrimSequenceAttributeType regionNumberType;
	private final ExtentAttributeType libraryIdType;
	/** Store set of unique names generated within this set */
	private final Set<String> usedNames;

	/**
	 * Looks up the four attribute types by name once, so every name generation reuses them.
	 */
	public AbstractElviraSequenceNameGenerator(GLKHelper helper){
		usedNames = new HashSet<String>();
		this.helper = helper;
		libraryIdType = helper.getExtentAttributeType("library_id");
		sequenceCodeType = helper.getTrimSequenceAttributeType("seq_code");
		regionType = helper.getTrimSequenceAttributeType("region");
		regionNumberType = helper.getTrimSequenceAttributeType("region_number");
	}

	protected GLKHelper getHelper() {
		return helper;
	}

	/**
	 * Recording the name here means a later call on this instance avoids it even before it exists
	 * in the database.
	 */
	protected String generateAndAddNextUsedSeqnameFor(Extent sampleExtent,
			Well well, TrimSequence trimSequence,
			SequenceDirection direction, boolean isPlateRedo) {
		
		String generatedName = generateNextUnusedSeqnameFor(sampleExtent, well,
				trimSequence, direction, isPlateRedo);
		addUseSeqname(generatedName);
		return generatedName;
	}

	protected void addUseSeqname(String seqname) {
		usedNames.add(seqname);
	}

	protected String generateNextUnusedSeqnameFor(Extent sampleExtent,
			Well well, TrimSequence trimSequence,
			SequenceDirection direction, boolean isPlateRedo) {
		
		String libraryId = getLibraryIdFor(sampleExtent);

		String plateName = well.getPlate().getName();
		
		TrimSequenceAttribute attribute = trimSequence.getAttribute(sequenceCodeType);
		if(attribute ==null){
			throw new IllegalStateException(String.format("trimSequence %s does not have seq_code", trimSequence.getName()));
		}
		String sequenceCode = attribute.getValue();
		
		String segment = trimSequence.getAttribute(regionType).getValue();
		String regionNumber;
		// The MAIN region always gets region number 01; any other region must carry a
		// region_number attribute.
		if("MAIN".equals(segment)){
			//hard coded region number
			regionNumber = "01";
		}
		else{
			if(!trimSequence.hasAttribute(regionNumberType)){
				throw new IllegalStateException(String.format("trim sequence %s %s in plate %s does not have region number set",
						trimSequence.getName(), trimSequence.getId(), plateName));
			}
			String glkRegionNumber = trimSequence.getAttribute(regionNumberType).getValue();
			regionNumber =getRegionNumberFor(segment, glkRegionNumber);
			
		}
		
		// For region number 03, plate P7, well B05, code X and direction code F, the suffix is
		// 03P7B05XF.
		String nameSuffix = new StringBuilder(regionNumber)
			.append(plateName)
			.append(well.getName())
			.append(sequenceCode)
			.append(direction.getCode())
			.toString();
		return generateViralSequence(libraryId, nameSuffix, isPlateRedo);
	}

	protected String getRegionNumberFor(String segment,
			String glkRegionNumber) {
		// Zero-pads to at least two digits, e.g. 3 becomes 03; a non-numeric value throws
		// NumberFormatException. The segment argument is unused here but available to subclasses
		// that override this.
		return String.format("%02d", Integer.parseInt(glkRegionNumber));
	}

	protected String getLibraryIdFor(Extent sampleExtent) {
		if(!sampleExtent.hasAttribute(libraryIdType)){
			throw new MissingLibraryIdException(sampleExtent);
		}
		return sampleExtent.getAttribute(libraryIdType).getValue();
	}


	/**
	 * Starts from library id, run letter A, then the suffix. While that name is taken, a plate
	 * redo advances the run letter (B, C, ...); otherwise the run letter stays A and a trailing
	 * letter is appended, starting at B. Example: L1A03P7B05XF, then L1A03P7B05XFB. The result is
	 * not recorded here.
	 */
	public String generateViralSequence(String libraryId, String nameSuffix
            , boolean isPlateRedo){
		

		// Kept as an int so it can be incremented and cast back to the next letter.
		int runId = 'A';	//ascii for A
		String nameRoot = libraryId
		                  +(char)runId
		                  +nameSuffix;

		String possibleName = nameRoot;

		int duplicationIndex = 'A';
		while (helper.sequenceExists(possibleName) || usedNames.contains(possibleName)) {

			if (isPlateRedo) {
				possibleName = libraryId + (char)++runId + nameSuffix;
			} else {
				possibleName = libraryId + (char)runId + nameSuffix + (char)++duplicationIndex;
			}
		}

		return possibleName;
	}

	/**
	 * Unchecked, so the name-generation methods need no throws clause for it.
	 */
	private static final class MissingLibraryIdException extends RuntimeException{
		private static final long serialVersionUID = 2800066309184849426L;

		MissingLibraryIdException(Extent extent){
			super(String.format("%s does not have a library id attribute set", extent));
		}
	}
}
