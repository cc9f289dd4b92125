/*
 * Presents a GLK sequence read as a Fragment without caching anything. Every getter except the id
 * and library-id getters looks the read up again through the helper by its EUID and reads from its
 * sequence. Ranges come from the read's CLR and CLV features, and the library is resolved from a
 * map shared by the caller.
 */
package org.veltelix.glk.adapter;

import java.util.Map;

import org.veltelix.glk.Basecalls;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Feature;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.trace.frg.Fragment;
import org.veltelix.jillion.trace.frg.Library;

public class SequenceReadFragmentAdapter implements Fragment{

	GLKHelper glkHelper;
	private EUID libraryId;
	EUID id;
	Map<EUID, Library> libraryMap;
	public SequenceReadFragmentAdapter(EUID sequenceReadId, EUID libraryId, GLKHelper glkHelper, Map<EUID, Library> libraryMap){
		this.libraryId = libraryId;
		this.glkHelper = glkHelper;
		id = sequenceReadId;
		this.libraryMap = libraryMap;
	}
	
	
	private SequenceRead getSequenceRead(){
		return glkHelper.getSequenceRead(id);
	}
	public String getComment() {
		return getSequenceRead()
		.getSequence()
		.getName();
	}

	public String getId() {
		return id.toString();
	}

	public Range getValidRange() {
		return getFeatureAsRange(Feature.Type.CLR);
	}

	


	/**
	 * The feature's 5' and 3' ends are read as residue-based coordinates, which Range converts to
	 * its own form.
	 */
	private Range getFeatureAsRange(Feature.Type clearRange) {
		Feature f = getSequenceRead().getSequence()
		.getFeaturesByType()
		.get(clearRange);
		return 	Range.of(Range.CoordinateSystem.RESIDUE_BASED, 
				f.getEnd5(), f.getEnd3());
	}

	/**
	 * Built fresh on each call from the current basecalls, as is the quality sequence below.
	 */
	public NucleotideSequence getNucleotideSequence() {
		Basecalls currentBasecalls = getSequenceRead().getSequence().getCurrentBasecalls();
		return new NucleotideSequenceBuilder(currentBasecalls.getBases())
									.build();
	}

	public QualitySequence getQualitySequence() {
		Basecalls currentBasecalls = getSequenceRead().getSequence().getCurrentBasecalls();
		return new QualitySequenceBuilder(currentBasecalls.getQualities().getQualities())
									.build();
	}

	/**
	 * Map.get returns null when the map has no entry for this library id.
	 */
	public Library getLibrary() {
		return libraryMap.get(libraryId);
	}


	public Range getVectorClearRange() {
		return getFeatureAsRange(Feature.Type.CLV);
	}


	public String getLibraryId() {
		return libraryId.toString();
	}

}
