/*
 * Hibernate-backed populator that accepts only Elvira closure read names, derives the plate and
 * well from each name, and keeps one PlateCache per plate so each plate is fetched from the helper
 * only once. A transaction is begun, and the CLOSURE read type is looked up, when the instance is
 * built.
 */
package org.veltelix.glk.elvira.load;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceReadType;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.populate.PlateCache;

/**
 * {@code HibernateElviraSequencePopulator} is an {@link ElviraSequencePopulator} implementation
 * backed by a Hibernate session.
 *
 */
public class HibernateElviraSequencePopulator implements ElviraSequencePopulator{

	private final Session session;
	private final HibernateGLKHelper helper;
	private Transaction transaction;
	private final SequenceReadType seqreadType;
	/**
	 * Maps each plate name to its cache; getWell fills it lazily, and entries live as long as this
	 * populator.
	 */
	private final Map<String, PlateCache> plateCacheMap = new HashMap<>();
	
	public HibernateElviraSequencePopulator(Session session, HibernateGLKHelper helper) {
		this.session = session;
		this.helper =helper;
		this.seqreadType = helper.getSequenceReadType("CLOSURE");
		this.transaction = session.beginTransaction();
	}

	@Override
	public void populate( GlkSequence sequence){
		String seqname = sequence.getName();
		// Names that are not closure reads are rejected with IllegalArgumentException before
		// anything is looked up.
		if( !ElviraUtil.isElviraClosureRead(seqname))
		{

			throw new IllegalArgumentException(String.format("%s is not an elvira read name",seqname));
		}

		//always populate initial read
		if( ElviraUtil.isElviraClosureRead(seqname)){
			populateClosureRead(sequence);
		}
		populateInitialRead(sequence);



	}

	private void populateClosureRead(GlkSequence sequence) {


	}

	private void populateInitialRead(GlkSequence sequence) {

		String seqname = sequence.getName();
		Well well = ElviraUtil.getWellFor(seqname);
		String plateName = ElviraUtil.getPlateIdFor(seqname);
		getWell(plateName, well);

	}

	/**
	 * On the first request for a plate, the plate is fetched and wrapped in a new cache; later
	 * requests reuse that cache and look the well up by its name.
	 */
	private Well getWell(String plateName, Well well){
		if(!plateCacheMap.containsKey(plateName)){
			PlateCache cache = new PlateCache(helper.getPlate(plateName), helper);
			plateCacheMap.put(plateName, cache);
		}
		return plateCacheMap.get(plateName).getWell(well.getName());
	}

	@Override
	public void close() throws IOException {
		
	}
}
