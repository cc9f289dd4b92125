/*
 * Reads a plate's wells, gathers the cloning systems and trim sequences they use, and writes them
 * out as a text study file. The constructor sorts the wells by index and fills three collections:
 * the sorted wells, the distinct primers, and one AmpliconRecord per distinct cloning-system name.
 * export then walks those collections to print the PRIMER, CLONESYS, AMPLICON and RULE sections in
 * that order. AmpliconRecord reads the two attribute types held by the exporter, so those are
 * looked up before the plate is decomposed. main sets up a database session, loads one plate and
 * exports it to a fixed path.
 */
package org.veltelix.glk.tools;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.xml.DOMConfigurator;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Plate;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttribute;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.session.JDBCSessionExtension;
import org.veltelix.glk.session.SessionManager;
import org.veltelix.glk.session.SessionService;
import org.veltelix.glk.session.SybaseDatabaseConfig;
import org.veltelix.glk.session.UnpooledSessionExtension;
import org.veltelix.glk.sort.SortWellsByIndex;

public class PlateToStudyExporter {

    private static final Comparator<Well> DEFAULT_SORT = new SortWellsByIndex();

    public static void main(String[] args) {
    	URL logConfig = LibraryConsolidator.class.getClassLoader().getResource("log4j-test.xml");
    	DOMConfigurator.configure(logConfig);
    	
    	final SessionService dbService = SessionManager.getImplementation();
        dbService.setDatabaseConfig(new SybaseDatabaseConfig("SYBIL", "flim"));
        dbService.setAuthentication("db_user", "db_password");
        dbService.useSQLEcho(true);
        dbService.addExtension(new UnpooledSessionExtension());
        dbService.addExtension(new JDBCSessionExtension());
        
        // The helper's session stays open for the whole run, and the exporter's constructor
        // queries attribute types through it.
        HibernateGLKHelper helper = new HibernateGLKHelper(dbService.getSessionFactory().openSession());
        
        // acquire a plate to export
        Plate plate = helper.getPlate("T23");

        PlateToStudyExporter exporter = new PlateToStudyExporter(plate, helper);
        try {
			// export closes the stream itself when it finishes; a path that cannot be opened ends
			// the program with status 1.
			exporter.export(new PrintStream(new FileOutputStream("/export/test.study")));
		} catch (FileNotFoundException e) {
			System.err.println("Output file not valid.");
			System.exit(1);
		}
    }

    /**
     * Inner, not static, so it can use the outer exporter's attribute types. Records are equal
     * when their cloning systems have the same name, so a cloning system used in several wells
     * is written once.
     */
    private class AmpliconRecord {
    	
    	private static final int DEFAULT_SIZE = 650;
    	private static final String TYPE_NORMAL = "N";
    	
    	public final String name;
    	public final TrimSequence forwardPrimer;
    	public final TrimSequence reversePrimer;
    	public final int size;
    	public final String segment;
    	public final String type;

    	/**
    	 * Takes the first FORWARD and the first REVERSE trim sequence in iteration order and
    	 * ignores later ones of the same direction; either may stay null.
    	 */
    	public AmpliconRecord(CloningSystem cs) {
    		name = cs.getName();
    		// identify the forward and reverse primers
    		// we are assuming there will be only one of each direction
    		TrimSequence tmpForward = null;
    		TrimSequence tmpReverse = null;
    		for (TrimSequence primer : cs.getTrimSequences()) {
    			switch (primer.getDirection()) {
				case FORWARD:
					if (tmpForward == null) tmpForward = primer;
					break;

				case REVERSE:
					if (tmpReverse == null) tmpReverse = primer;
					break;
				}
    		}
    		
    		forwardPrimer = tmpForward;
    		reversePrimer = tmpReverse;
    		// getSize reads the primer fields rather than its parameters, so both fields must be
    		// assigned before this call.
    		size = getSize(forwardPrimer, reversePrimer);

    		segment = findSegment(cs);
    		
    		type = TYPE_NORMAL;
    	}

    	@Override
    	public boolean equals(Object obj) {
    		return obj instanceof AmpliconRecord && name.equals(((AmpliconRecord) obj).name);
    	}

    	@Override
    	public int hashCode() {
    		return name.hashCode();
    	}
    	
    	private int getSize(TrimSequence forward, TrimSequence reverse) {
    		try {
    			// For example, coordinates 100 and 749 give 749 - 100 + 1 = 650; if start is not
    			// below end, or a primer is absent, the size also falls back to 650.
    			if (forwardPrimer == null || reversePrimer == null) return DEFAULT_SIZE;

    			// A missing coordinate attribute or a non-numeric value throws here, and the catch
    			// below turns that into the default size.
    			int start = Integer.parseInt(forwardPrimer.getAttribute(primerCoordAttr).getValue());
    			int end = Integer.parseInt(reversePrimer.getAttribute(primerCoordAttr).getValue());
    			if (start < end)	return end - start + 1;
    			else				return DEFAULT_SIZE;
    			
    		} catch (Exception e) {
    			// return default value for any exception
    			return DEFAULT_SIZE;
    		}
    	}
    	
    	/**
    	 * The first region value found wins, and a differing value on a later primer is only
    	 * reported on standard error without changing the result. Returns null when no primer
    	 * carries the region attribute, and export then prints it as null.
    	 */
    	private String findSegment(CloningSystem cs) {
    		// identify the segment targeted by the trim sequences
    		String region = null;
			for (TrimSequence primer : cs.getTrimSequences()) {
				TrimSequenceAttribute regionAttr = primer.getAttribute(primerTargetAttr);
				if (regionAttr == null) continue;
				
				String primerRegion = regionAttr.getValue();
				if (region == null) {
					region = primerRegion;
				} else if (!region.equals(primerRegion)) {
					System.err.println("Cloning System '"+cs.getName()+"' contains TrimSequences with convflicting regions.");
				}
			}
			
			return region;
    	}
    }
    
    private final Plate plate;
    private final Set<TrimSequence> primers;
    private final Set<AmpliconRecord> amplicons;
    private final List<Well> wells;

    // Attributes for trim sequences
    private final TrimSequenceAttributeType primerCoordAttr;
    private final TrimSequenceAttributeType primerTargetAttr;
    
    public PlateToStudyExporter(Plate plate, GLKHelper helper) {
        this.plate = plate;
        primers = new LinkedHashSet<TrimSequence>();
        amplicons = new LinkedHashSet<AmpliconRecord>();
        // Presized to the plate's well count; decomposePlate fills it.
        wells = new ArrayList<Well>(plate.getWells().size());
        
        // Both attribute types must be assigned before decomposePlate runs, because each
        // AmpliconRecord it builds reads them.
        primerCoordAttr = helper.getTrimSequenceAttributeType("coordinate");
        primerTargetAttr = helper.getTrimSequenceAttributeType("region");

        decomposePlate();
    }
    
    protected void decomposePlate() {
    	// Add all wells to the list and sort them to default
    	wells.addAll(plate.getWells());
    	// Sorting first fixes the order of every later section: both sets keep insertion order, so
    	// primers and amplicons appear in the order of their sorted wells.
    	Collections.sort(wells, DEFAULT_SORT);
    	
    	for (Well well : wells) {
    		CloningSystem clonesys = well.getCloningSystem();
    		if (clonesys != null) {
    			// found one, so let's grab the info
    			amplicons.add(new AmpliconRecord(clonesys));

    			// add all primers to our list
    			primers.addAll(clonesys.getTrimSequences());
    		}
    	}
    }
    
    /**
     * Writes the sections in a fixed order and closes the stream at the end, so the caller must
     * not write to it afterwards.
     */
    public void export(PrintStream output) {

    	output.println("# PRIMERS");
    	output.println();
    	for (TrimSequence primer : primers) {
    		output.printf("PRIMER(%s,%s,%s,%s)\n", 
    				primer.getName(),
    				((primer.getAttribute(primerCoordAttr) == null) ? "NULL" : primer.getAttribute(primerCoordAttr).getValue()),
    				primer.getDirection().getCode(),
    				primer.getSequence());
    	}
    	
    	output.println();
    	output.println("# CLONINGSYSTEMS");
    	output.println();
    	for (AmpliconRecord amp : amplicons) {
    		output.printf("CLONESYS(%s,%s,%s)\n", amp.name,
    				((amp.forwardPrimer == null) ? "NULL" : amp.forwardPrimer.getName()),
    				((amp.reversePrimer == null) ? "NULL" : amp.reversePrimer.getName()));
    	}
    	
    	output.println();
    	output.println("# AMPLICONS");
    	output.println();
    	for (AmpliconRecord amp : amplicons) {
    		// The amplicon name fills both the first and the fourth field, while segment and size
    		// come from the record built in the constructor.
    		output.printf("AMPLICON(%s,%s,%d,%s,%s)\n", amp.name, amp.segment, amp.size, amp.name, amp.type);
    	}

    	output.println();
    	output.println("# SEQUENCE RULES");
    	output.println();
    	// Every sorted well gets a rule, including wells with no cloning system, which get NULL as
    	// the system name.
    	for (Well well : wells) {
    		String ruleType = "tag";
    		// The tag is the plate name joined directly to the well name, so plate T23 and well A1
    		// give T23A1.
    		String rule = String.format("%s%s",
    				plate.getName(),
    				well.getName());
    		CloningSystem cs = well.getCloningSystem();
    		String csname = ((cs == null) ? "NULL" : cs.getName());
			output.printf("RULE(%s,%s,%s,A)\n", ruleType, rule, csname);
    	}
    	
    	output.close();
    }
}
