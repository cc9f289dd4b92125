/*
 * Merges all libraries of each cloning system into one target library. For every cloning system it
 * finds or creates a library whose reference equals the system's name. It then repoints each
 * extent of the system's other libraries to that target and deletes those libraries, using one
 * transaction per removed library. A new target's size comes from the spread of its trim
 * sequences' coordinates; main sets up logging and the database connection before running.
 */
package org.veltelix.glk.tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.xml.DOMConfigurator;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.Library;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttribute;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.session.SessionManager;
import org.veltelix.glk.session.SessionService;
import org.veltelix.glk.session.SybaseDatabaseConfig;

public class LibraryConsolidator {

    /**
     * Current session, replaced for each cloning system; sortLibraries, getTargetLibrary and
     * getCloneSysSize all read it, so they work only after runConsolidation has set it.
     */
    private Session session;
    private GLKHelper helper;
    /**
     * Id of the root extent, read once; each newly created target library gets this extent,
     * reloaded in the current session.
     */
    private EUID rootExtent;


    public static void main(String[] args) {
        URL logConfig = LibraryConsolidator.class.getClassLoader().getResource("log4j-test.xml");
        DOMConfigurator.configure(logConfig);

        SessionService dbService = SessionManager.getImplementation();

        dbService.setDatabaseConfig(new SybaseDatabaseConfig("SYBIL", "giv"));
        dbService.setAuthentication("DB_USER", "DB_PASSWORD");

        dbService.getConfiguration().setProperty("hibernate.cache.use_second_level_cache", "false");
        dbService.useSQLEcho(false);

        LibraryConsolidator consolidator = new LibraryConsolidator();
        consolidator.runConsolidation();
    }

    public void runConsolidation() {
        List<EUID> cslist = new ArrayList<EUID>();

        session = SessionManager.newSession();
        helper = new HibernateGLKHelper(session);
        rootExtent = helper.getRootExtent().getId();

        // Only the ids are kept from this first query. Each system is then reloaded by id in a
        // fresh session.
        for (Object csObj : session.createCriteria(CloningSystem.class).list())
        {
            cslist.add(((CloningSystem) csObj).getId());
        }

        int count = 0;
        for (EUID csid : cslist)
        {
            session = SessionManager.newSession();
            helper = new HibernateGLKHelper(session);
            CloningSystem cs = (CloningSystem)session.get(CloningSystem.class, csid);
            sortLibraries(cs);
            // Flush before clear so pending changes are written, then close so the next system
            // starts with a new, empty session.
            session.flush();
            session.clear();
            session.close();
            count++;
        }
    }

    protected void sortLibraries(CloningSystem cs)
    {
        System.err.println("Looking at: CloningSystem " + cs.getName());

        System.err.println("* Checking for TrimSequences.");
        Set<TrimSequence> ts = cs.getTrimSequences();
        System.err.println("* Found " + ts.size() + " Trim Sequences.");

        // Computed here only for logging; getTargetLibrary computes it again when it has to create
        // a target.
        int size = getCloneSysSize(cs);
        System.err.println("* Size is " + size);

        Library target = getTargetLibrary(cs);
        target.getId();

        // This list includes the target itself when it is already stored, which is why the equals
        // check below skips it.
        List<?> libObjs = session.createCriteria(Library.class).add(Restrictions.eq("cloningSystem", cs)).list();
        System.out.println("* Found " + libObjs.size() + " libraries.");

        for (Object libObj : libObjs)
        {
            Library lib = (Library)libObj;
            if (lib.equals(target)) continue;
            System.err.println("* Looking for Extents using Library " + lib.getReference());

            List<?> extObjs = session.createCriteria(Extent.class).add(Restrictions.eq("library", lib)).list();

            // One transaction per removed library: its extents are repointed to the target and the
            // library is deleted, and both are committed together.
            Transaction work = session.beginTransaction();
            for(Object extObj : extObjs)
            {
                Extent ext = (Extent)extObj;
                ext.setLibrary(target);
                System.err.println("* Updated Extent: " + ext);
            }
            System.err.println("* Deleting old library.");
            session.delete(lib);

            work.commit();
        }



    }

    /**
     * Gets the Library to which Extents within the CloningSystem should be linked.
     */
    protected Library getTargetLibrary(CloningSystem cs)
    {
        Library target = null;
        System.err.println("Finding Target Library for CloningSystem " + cs.getName());

        // uniqueResult makes Hibernate throw if more than one library has this reference.
        target = (Library)session.createCriteria(Library.class).add(Restrictions.eq("reference", cs.getName())).uniqueResult();

        if (null == target)
        {
            int size = getCloneSysSize(cs);
            // The new target takes the system's name as its reference, the root extent loaded in
            // this session, and the computed size.
            target = new Library(cs.getName(), (Extent)session.get(Extent.class, rootExtent), size, "Shared Library for Amplicon " + cs.getName());
            target.setCloningSystem(cs);
            System.err.println("*** Created new Library for target.");
        }
        else
        {
            System.err.println("*** Found Exisisting Target: " + target.getId());
        }
        return target;
    }

    /**
     * Estimates the span covered by the system's trim sequences. The smallest forward coordinate
     * is the start and the largest reverse coordinate is the end; sequences with no coordinate or
     * a non-integer coordinate are skipped. For example, forward coordinates 120 and 150 with a
     * reverse coordinate of 700 give start 120, end 700 and size 580.
     */
    protected int getCloneSysSize(CloningSystem cs){
        int startCoord = 0 , endCoord = 0;
        TrimSequenceAttributeType coordType = this.helper.getTrimSequenceAttributeType("coordinate");
        for (TrimSequence ts : cs.getTrimSequences())
        {
            TrimSequenceAttribute coordAttr = ts.getAttribute(coordType);
            if (null == coordAttr)
            {
                System.err.println("TrimSequence " + ts.getName() + " has no coordinate.");
                continue;
            }

            int coord = 0;
            try
            {
                coord = Integer.parseInt(coordAttr.getValue());
                System.err.println("TrimSequence is at: " + coord);
            }
            catch (NumberFormatException e)
            {
                continue;
            }

            // Have coord FORWARD: Start, REVERSE: End
            switch(ts.getDirection()){
                case FORWARD:
                    // A value of 0 means no forward coordinate has been seen yet: the first one is
                    // taken as is, and later ones keep the minimum.
                    if (startCoord == 0) startCoord = coord;
                    else startCoord = Math.min(startCoord, coord);
                    break;
                case REVERSE:
                    // A value of 0 means no reverse coordinate has been seen yet: the first one is
                    // taken as is, and later ones keep the maximum.
                    if (endCoord == 0) endCoord = coord;
                    else endCoord = Math.max(endCoord, coord);
                    break;
            }
        }

        // Calc Size, use it or 600 if the size = 0
        int size = Math.max(0, endCoord - startCoord);
        System.err.println("* * Start: " + startCoord);
        System.err.println("* *   End: " + endCoord);
        System.err.println("* *  Size: " + size);
        // A zero span falls back to 600. For example, with only a forward coordinate of 120, end
        // stays 0, 0 - 120 is clamped to 0, and 600 is returned.
        return ((size == 0) ? 600 : size);
    }

}
