/*
 * Reads study text files line by line, collects their primers, clone systems, libraries and well
 * rules into in-memory maps, then turns the rule map into Plate objects whose wells point at
 * CloningSystem entities, which main saves through Hibernate after deleting any stored plate of
 * the same name. The constructor must run first, since it resolves the trim-sequence attribute
 * types that every later update uses. Within one file, RULE lines look up libraries, clone systems
 * and primers already parsed, so those lines must appear earlier. Cloning systems and trim
 * sequences built during a run are cached by name in the pending maps, so wells and systems that
 * name the same entry share one object.
 */
package org.veltelix.glk.tools;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.xml.DOMConfigurator;
import org.dbunit.dataset.DataSetException;
import org.hibernate.Transaction;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.session.JDBCSessionExtension;
import org.veltelix.glk.session.SessionManager;
import org.veltelix.glk.session.SybaseDatabaseConfig;
import org.veltelix.glk.session.UnpooledSessionExtension;

public class StudyToPlateImporter {
    private final HibernateGLKHelper helper;

    /**
     * A keyword of capital letters, then the text up to the first closing parenthesis; for
     * example, "PRIMER(HA_F1,1,F,GGC)" gives "PRIMER" and "HA_F1,1,F,GGC". An empty or unknown
     * keyword still matches but is ignored by importStudy.
     */
    private final Pattern linePattern = Pattern.compile("([A-Z]*)\\((.+?)\\).*");
    /**
     * Example: "xT01A01GCAT" gives plate "T01", well "A01", row "A", column "01" and rest "GCAT".
     * Only rows A to H and two-digit columns are accepted.
     */
    private final Pattern plateLocationPattern = Pattern.compile(".*?(T\\d{2})(([A-H])(\\d{2}))(.*)"); //Matches: Group 1: Plate Name, Group 2: Well Name, Group 5: rest of string
    /**
     * Comment lines are optional whitespace followed by '#'; importStudy skips them without a
     * warning.
     */
    private final Pattern commentLinePattern = Pattern.compile("\\s*#.*");
        
    // Plate name -> (well name -> library name)
    private final Map<String,Map<String,String>> libWellMap = new HashMap<String, Map<String, String>>();

    // The key is the primer name.
    private final Map<String,Primer> primers = new HashMap<String, Primer>();
    // The key is the clone system name.
    private final Map<String, StudyCloneSys> clonesys = new HashMap<String, StudyCloneSys>();
    // The key is the library name.
    private final Map<String, StudyLibrary> libraries = new HashMap<String, StudyLibrary>();

    // Used for trimsequences and cloning systems
    private final Map<String, CloningSystem> pendingCloneSys = new HashMap<String, CloningSystem>();
    /**
     * Trim sequences created or updated in this run, keyed by name, so obtainTrimSequence reuses
     * one object instead of creating a duplicate.
     */
    private final Map<String, TrimSequence> pendingTrimSeq = new HashMap<String, TrimSequence>();

    private final Set<TrimSequence> initializedTrimSeqs = new HashSet<TrimSequence>();
    
    /**
     * The five attribute types are resolved once in the constructor and shared by every
     * updateTrimSequence call.
     */
    private final TrimSequenceAttributeType tsAttrCoord;
    private final TrimSequenceAttributeType tsAttrName;
    private final TrimSequenceAttributeType tsAttrDir;
    private final TrimSequenceAttributeType tsAttrRegion;
	private final TrimSequenceAttributeType tsAttrSeqCode;
    
    /**
     * Reads connection details, configures the session manager, imports the study files, builds
     * plates and saves each plate in its own transaction.
     */
    public static void main(String args[]) {
        // Load up the log4j xml config file
        boolean replace=true;
        URL logConfig = LibraryConsolidator.class.getClassLoader().getResource("log4j-test.xml");
        DOMConfigurator.configure(logConfig);

        String serverName = "";
        String dbName = "";
        String username = "";
        String password = "";

        // System.console() is null when there is no interactive terminal, such as when input is
        // piped; the fallback reads plain lines, so the password is echoed.
        Console console = System.console();
        if (console != null) {
        	serverName = console.readLine("Server Name: ");
        	dbName = console.readLine("Database Name: ");
            username = console.readLine("Username: ");
            password = new String(console.readPassword("Password: "));
        } else {
        	BufferedReader consoleReader = new BufferedReader(new InputStreamReader(System.in));
        	try{
        		System.out.print("  Server: "); 
        		serverName = consoleReader.readLine();
            	System.out.print("Database: ");
            	dbName = consoleReader.readLine();
            	System.out.print("Username: ");
            	username = consoleReader.readLine();
            	System.out.print("Password: ");
            	password = consoleReader.readLine();
        	} catch (IOException e){
        	}
        }

        // Database, login and extensions are set before newSession opens the session that the
        // helper wraps.
        SessionManager.getImplementation().setDatabaseConfig(new SybaseDatabaseConfig(serverName, dbName));
        SessionManager.getImplementation().setAuthentication(username, password);
        SessionManager.getImplementation().useSQLEcho(false);
        SessionManager.getImplementation().addExtension(new UnpooledSessionExtension());
        SessionManager.getImplementation().addExtension(new JDBCSessionExtension());

        HibernateGLKHelper helper = new HibernateGLKHelper(SessionManager.newSession());
        try {
            StudyToPlateImporter importer = new StudyToPlateImporter(helper);
            // Some database names import fixed study files before the command-line files; "giv"
            // imports none.
            if(dbName.equals("giv")){
            	
            }
            if(dbName.equals("giv2")){
            	importer.importStudy(new File("/usr/local/aserver/var/Elvira/etc/giv/28_human_FluB.study"));
            }
            if(dbName.equals("giv3")){
            	importer.importStudy(new File("/usr/local/aserver/var/Elvira/etc/giv/35_avian_H1N1_fixed.study"));
            }
            if(dbName.equals("rtv")){
            	importer.importStudy(new File("/usr/local/aserver/var/Elvira/etc/rtv/T01.study"));
            	importer.importStudy(new File("/usr/local/aserver/var/Elvira/etc/rtv/T02.study"));
            	importer.importStudy(new File("/usr/local/aserver/var/Elvira/etc/rtv/T03.study"));
            	importer.importStudy(new File("/usr/local/aserver/var/Elvira/etc/rtv/T04.study"));
            }
            
            //Sort through command line args
            for (String filename : args) {
                File studyfile = new File(filename);

                if(!studyfile.exists()) {
                    System.err.println("The path '"+ filename +"' does not exist.");
                    continue;
                } else if(!studyfile.isFile()) {
                    System.err.println("The path '"+ filename +"' does not point to a file.");
                    continue;
                } else if(!studyfile.canRead()) {
                    System.err.println("File '"+ filename +"' is not readable.");
                    continue;
                }

                importer.importStudy(studyfile);
            }            	
            
            // Plates are built only after every file has been read, so wells can refer to
            // libraries and clone systems from any of them.
            Set<Plate> plates = importer.buildPlates();
            
            for (Plate plate : plates){
            	Plate existing = helper.getPlate(plate.getName());
            	// The flush sends the delete to the database before a new plate with the same name
            	// is saved.
            	if(existing != null){
            		helper.getHibernateHelper().getSession().delete(existing);
            		helper.getHibernateHelper().getSession().flush();
            	}
            	System.err.println("Saving plate: " + plate);
                Transaction work = helper.getHibernateHelper().getSession().beginTransaction();
            	helper.getHibernateHelper().getSession().save(plate);
            	work.commit();
            }
            
            System.err.println("*** DONE ***");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parsed from a PRIMER line: name, coordinate, direction and sequence. importStudy fills
     * region when a library's clone system names this primer, and processRule fills seqCode.
     */
    private class Primer {
        public final String name;
        public final int coordinate;
        public String region;
        public String seqCode;
        public final SequenceDirection direction;
        public final String sequence;

        public Primer(String[] data) {
            this.name = data[0]; //HA_F1
            this.coordinate = Integer.parseInt(data[1]); //1
            // Only the first character of the direction field is used, so "F" and "Forward" give
            // the same direction.
            this.direction = SequenceDirection.forString(data[2].substring(0, 1)); //F
            this.sequence = data[3]; //GGCAAAATAGTGGAACTGCTAACC[T/C]TTCTTGCACACTGGGGATCTGGCTAAGG[G/A]TTCATTCAAAAC

            // This will be filled in later when we see the library that contains this primer.
            this.region = "";
        }

        /**
         * Hash code and equality both use only the name, so two primers with one name are equal
         * whatever their other fields.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Primer other = (Primer) obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }
    }

    /**
     * Fields of a CLONESYS line in order: name, forward primer and reverse primer. A primer name
     * of "NULL" means buildCloningSystem adds no primer for that side.
     */
    private class StudyCloneSys {
        public final String name;
        public final String forwardPrimer;
        public final String reversePrimer;

        /**************
         CS10, HA_F1, INF_R
         */
        public StudyCloneSys(String[] data) {
            this.name = data[0];
            this.forwardPrimer = data[1];
            this.reversePrimer = data[2];
        }

        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            StudyCloneSys other = (StudyCloneSys) obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }
    }

    private class StudyLibrary {
        public final String name, libtype, parent;
        public final String region;
        public int size;
        public final String cloneSys, seqtype;

        /*********
         name, region, size, clonesys, seqtype
         name, libtype, parent, region, size, clonesys, seqtype
         */
        public StudyLibrary(String[] data) {
            // The field count selects the layout: more than five fields is the seven-field form
            // with libtype and parent; five fields leave libtype "AMPLICON" and parent null. For
            // example, "L1,HA,1700,CS10,X" gives region "HA", size 1700, cloneSys "CS10".
            int cursor = 0;

            this.name = data[cursor++];

            if (data.length > 5) {
                this.libtype = data[cursor++];
                this.parent = data[cursor++];
            } else {
                this.libtype = "AMPLICON";
                this.parent = null;
            }

            this.region = data[cursor++];

            // A size that is not an integer, such as "n/a", is stored as 0 instead of failing the
            // line.
            try {
                this.size = Integer.parseInt(data[cursor++]);
            } catch (NumberFormatException e) {
                this.size = 0;
            }

            this.cloneSys = data[cursor++];
            this.seqtype = data[cursor++];
        }

        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            StudyLibrary other = (StudyLibrary) obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }
    }

    /**
     * The five attribute types are looked up or created inside one transaction, so types created
     * here are committed together.
     */
    private StudyToPlateImporter(HibernateGLKHelper helper) throws Exception {
        super();

        this.helper = helper;

        Transaction work = helper.getSession().beginTransaction();
        tsAttrCoord = obtainTrimSequenceAttrType("coordinate");
        tsAttrName = obtainTrimSequenceAttrType("name");
        tsAttrDir = obtainTrimSequenceAttrType("direction");
        tsAttrRegion = obtainTrimSequenceAttrType("region");
        tsAttrSeqCode = obtainTrimSequenceAttrType("seq_code");
        work.commit();
    }

    /**
     * Looks the type up by name and saves a new one only when it is missing; the save relies on
     * the caller's open transaction.
     */
    private TrimSequenceAttributeType obtainTrimSequenceAttrType(String name) {
        TrimSequenceAttributeType type = helper.getTrimSequenceAttributeType(name);
        if (type == null) {
            type = new TrimSequenceAttributeType(name);
            helper.getSession().save(type);
        }
        return type;
    }


    /**
     * Each line is handled by its keyword: RULE lines go to processRule, and PRIMER, CLONESYS,
     * AMPLICON and LIBRARY lines fill the maps, with a later entry of the same name replacing an
     * earlier one.
     */
    public void importStudy(File studyFile) throws IOException {
        System.err.println("Importing: " + studyFile.getPath());
        FileInputStream studyFileStream = new FileInputStream(studyFile);
        BufferedReader study = new BufferedReader(new InputStreamReader(studyFileStream));

        String line = study.readLine();
        Matcher lineMatcher;
        while (line != null) {
            // An exception on one line is printed with the line text, and parsing continues with
            // the next line.
            try {
                lineMatcher = linePattern.matcher(line);

                if (lineMatcher.matches()) {
                    String lineType = lineMatcher.group(1);
                    // Fields are split on commas and not trimmed, so any spaces around the commas
                    // stay in the values.
                    String[] lineData = lineMatcher.group(2).split(",");

                    if ("RULE".equals(lineType)) {
                        processRule(lineData);
                    } else if ("PRIMER".equals(lineType)) {
                        Primer primer = new Primer(lineData);
                        primers.put(primer.name, primer);
                    } else if ("CLONESYS".equals(lineType)) {
                        StudyCloneSys cs = new StudyCloneSys(lineData);
                        clonesys.put(cs.name, cs);
                    } else if ("AMPLICON".equals(lineType) || "LIBRARY".equals(lineType)) {
                        StudyLibrary lib = new StudyLibrary(lineData);
                        libraries.put(lib.name, lib);

                        StudyCloneSys cs = clonesys.get(lib.cloneSys);
                        if (cs != null) {
                            for (String primerName : new String[] {cs.forwardPrimer, cs.reversePrimer}) {
                                Primer primer = primers.get(primerName);
                                if (primer != null) {
                                    primer.region = lib.region;
                                }
                            }
                        }
                    }
                } else if (line.length() >= 1 && !commentLinePattern.matcher(line).matches()) {
                    System.err.println("Non-matching line: "+ line);
                }
            } catch (Exception e) {
                System.err.println("Parse error on line: "+ line);
                e.printStackTrace(System.err);
            }
            line = study.readLine();
        }

        System.err.flush();
        System.out.flush();
    }

    /**
     * Looks in the database first, then in the pending map, and builds a new system only when both
     * miss. A null argument, such as a library whose clone system was never declared, gives a well
     * without a cloning system.
     */
    protected CloningSystem obtainCloningSystem(StudyCloneSys scs) throws DataSetException {
        if (scs == null) {
            return null;
        }

        CloningSystem cs = helper.getCloningSystemByName(scs.name);

        if (cs == null) {
            			
        	cs = pendingCloneSys.get(scs.name);
            // A system from the pending map is returned at once; its trim sequences were already
            // updated when it was built.
            if (cs != null) {
				return cs;
            }

            cs = buildCloningSystem(scs);
            pendingCloneSys.put(cs.getName(), cs);
        }

        // Each trim sequence is refreshed from the primer of the same name; if no such primer was
        // parsed, updateTrimSequence ends the process.
        for (TrimSequence ts : cs.getTrimSequences()) {
            updateTrimSequence(ts, primers.get(ts.getName()));
        }

        return cs;
    }

    protected void updateTrimSequence(Primer primer) {
        TrimSequence ts = helper.getTrimSequenceByName(primer.name);
        updateTrimSequence(ts, primer);
    }

    /**
     * A missing primer prints a message and stops the JVM with status 1, so the return after it is
     * never reached.
     */
    protected void updateTrimSequence(TrimSequence ts, Primer primer) {
        if (primer == null) {
            System.err.println("Could not update trimseq "+ ts.getName() +" (#"+ ts.getId() +"): "+
                    " No matching primer.");
            System.exit(1);
            return;
        }

        System.err.println("Updating trimseq "+ ts.getName() +" (#"+ ts.getId()+")");

        // Copies coordinate, name, direction, region and sequence code onto the trim sequence;
        // seqCode is null when no RULE line set it.
        if (!initializedTrimSeqs.contains(ts)) {
            ts.setAttribute(tsAttrCoord, String.valueOf(primer.coordinate));
            ts.setAttribute(tsAttrName, primer.name);
            ts.setAttribute(tsAttrDir, primer.direction.getCode());
            ts.setAttribute(tsAttrRegion, primer.region);
            ts.setAttribute(tsAttrSeqCode, primer.seqCode);
            pendingTrimSeq.put(ts.getName(), ts);
        }
    }

    /**
     * Looks in the database, then in the pending map, and creates a new trim sequence only when
     * both miss. The field checks run only when there is no stored entry, so a primer with no
     * sequence code fails here but not when its name is already in the database.
     */
    protected TrimSequence obtainTrimSequence(Primer primer) throws DataSetException {
        TrimSequence ts = helper.getTrimSequenceByName(primer.name);

        if (ts == null) {
            ts = pendingTrimSeq.get(primer.name);

            if (ts == null) {
                ts = new TrimSequence(primer.name, primer.direction, primer.sequence);
            }

            if (primer.name == null) {
                throw new DataSetException("No name found for primer. ("+ primer.region +":"+ primer.coordinate + primer.direction.getCode() +")");
            }

            if (primer.direction == null) {
                throw new DataSetException("No direction for primer "+ primer.name);
            }

            if (primer.region == null) {
                throw new DataSetException("No region for primer "+ primer.name);
            }

            if (primer.seqCode == null) {
                throw new DataSetException("No sequence code for primer "+ primer.name);
            }

            if (primer.sequence == null) {
                throw new DataSetException("No sequence for primer "+ primer.name);
            }

            pendingTrimSeq.put(ts.getName(), ts);
        }

        // Both the stored and the new trim sequence get their attributes refreshed from this
        // primer.
        updateTrimSequence(ts, primer);

        return ts;
    }

    /**
     * A null primer is ignored, leaving the system without that trim sequence.
     */
    protected void addPrimer(CloningSystem cs, Primer primer) throws DataSetException {
        if (primer != null) {
            cs.addTrimSequences(obtainTrimSequence(primer));
        }
    }

    /**
     * Primer names of "NULL" are skipped quietly, and names with no parsed primer are reported and
     * skipped, so the result may hold zero, one or two trim sequences.
     */
    protected CloningSystem buildCloningSystem(StudyCloneSys scs) throws DataSetException {
        CloningSystem cs = new CloningSystem(scs.name);

        Primer fprimer = primers.get(scs.forwardPrimer);
        Primer rprimer = primers.get(scs.reversePrimer);

        if (!"NULL".equals(scs.forwardPrimer)) {
            if (fprimer == null) {
                System.err.println("Primer '"+ scs.forwardPrimer +"' not found.");
            } else {
                addPrimer(cs, fprimer);
            }
        }

        if (!"NULL".equals(scs.reversePrimer)) {
            if (rprimer == null) {
                System.err.println("Primer '"+ scs.reversePrimer +"' not found.");
            } else {
                addPrimer(cs, rprimer);
            }
        }

        return cs;
    }

    /**
     * Each plate name in the well map gives one Plate, with one Well per registered well name.
     * Wells mapped to "NULL" get no cloning system, and an unknown library name stops the build
     * with a DataSetException.
     */
    public Set<Plate> buildPlates() throws DataSetException {
        Set<Plate> plates = new HashSet<Plate>(libWellMap.size());
        for (String plateName : libWellMap.keySet()) {
            System.err.println("Building Plate "+ plateName);
            Map<String,String> plateMap = libWellMap.get(plateName);
            Plate plate = new Plate(plateName);

            for (String wellName: plateMap.keySet()) {
                String libname = plateMap.get(wellName);
                int[] coord = Well.getCoordinatesForName(wellName);
                Well well = new Well();
                well.setRow(coord[0]);
                well.setColumn(coord[1]);

                if ("NULL".equals(libname)) {
                    well.setCloningSystem(null);
                } else {
                    StudyLibrary slib = libraries.get(libname);
                    if (slib == null) {
                        throw new DataSetException("Could not find library '"+ libname +"'.");
                    }

                    // When the library's clone system was never declared, scs is null and the well
                    // is saved without a cloning system.
                    StudyCloneSys scs = clonesys.get(slib.cloneSys);
                    CloningSystem cs = obtainCloningSystem(scs);

                    well.setCloningSystem(cs);
                }

                plate.addWell(well);
            }
            plates.add(plate);
        }
        return plates;
    }

    /**
     * Reads the sequence pattern from field 1, the library name from field 2 and the direction
     * code from field 3, then registers the well for its plate.
     */
    protected void processRule(String[] ruleData) throws DataSetException {
        String seqPattern = ruleData[1];
        String libName = ruleData[2];
		Matcher plateLocMatcher = plateLocationPattern.matcher(seqPattern);
		
        if (plateLocMatcher.matches()) {
            String plateName = plateLocMatcher.group(1); //T01
            String wellname = plateLocMatcher.group(2);  //A01
            String seqCode =   plateLocMatcher.group(5); //GC[T/C]GAGTCTAC[A/G]AGCAGGT[N]?

            if (seqCode.length() > 0) {
                // Trace with rest "GC[T/C]GAGTCTAC[A/G]AGCAGGT[N]?": this removes "[N]?", leaving
                // "GC[T/C]GAGTCTAC[A/G]AGCAGGT", and the substring step then drops the last
                // character to give "GC[T/C]GAGTCTAC[A/G]AGCAGG".
                seqCode = seqCode.replaceAll("\\[[^\\]]*\\]\\?", "");
                seqCode = seqCode.replaceAll("\\[(.).*\\]\\?", "\\1");
                // Math.max keeps the end index at zero when the replacements leave an empty
                // string, such as when the rest is only "[N]?".
                seqCode = seqCode.substring(0, Math.max(0, seqCode.length() - 1));
            }

            // A library name not seen yet makes lib null, so the next line throws; importStudy
            // reports it as a parse error and the well is not registered.
            if(libName != null && !"NULL".equals(libName)) {
                StudyLibrary lib = libraries.get(libName);
                StudyCloneSys cs = clonesys.get(lib.cloneSys);
                Primer primer = null;

                if (cs != null) {
                    // Field 3 selects the primer by direction code; any other value leaves primer
                    // null and sets no sequence code.
                    if (SequenceDirection.FORWARD.getCode().equals(ruleData[3])) {
                        primer = (cs.forwardPrimer == null) ? null : primers.get(cs.forwardPrimer);
                    } else if (SequenceDirection.REVERSE.getCode().equals(ruleData[3])) {
                        primer = (cs.reversePrimer == null) ? null : primers.get(cs.reversePrimer);
                    }
                    // The first rule that reaches a primer sets its sequence code, and later rules
                    // do not overwrite it.
                    if (primer != null && primer.seqCode == null) {
                        primer.seqCode = seqCode;
                    }
                    System.err.printf("SeqCode %s:%s/%s = %s\n",
                            plateName, wellname, ruleData[3], seqCode);
                }
            }
            
            // The well is registered even for "NULL" libraries or an unknown clone system, so
            // buildPlates still creates that well.
            registerWellMap(plateName, wellname, libName);
        } else if (!"NULL".equals(libName)) {
            throw new DataSetException("Failed to Extract Plate Location for '"+ seqPattern +"'.");
        }
    }

    // A real library may replace a "NULL" entry; two different real libraries for one well conflict.
    protected void registerWellMap(String plateName, String wellName, String libName) throws DataSetException {

        // Each plate gets its own well map on its first rule, sized for a 96-well plate.
        if (!libWellMap.containsKey(plateName)) {
            libWellMap.put(plateName, new HashMap<String, String>(96));
        }

        Map<String,String> wells = libWellMap.get(plateName);

        // Trace: with "NULL" stored, "L1" replaces it; with "L1" stored, "NULL" or "L1" again
        // leaves it unchanged; "L2" throws.
        if (wells.containsKey(wellName)) {
            String existingLib = wells.get(wellName);

            if(!existingLib.equals(libName) && !"NULL".equals(libName)) {
                if(!"NULL".equals(existingLib)) {
                    throw new DataSetException(String.format("Conflicting libraries found for %s::%s (Was: %s, Found: %s)", plateName, wellName, existingLib, libName));
                }
                
                wells.put(wellName, libName);
            }
        } else {
            wells.put(wellName, libName);
        }
    }
}
