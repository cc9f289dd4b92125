/*
 * Answers every GLKHelper lookup against one Hibernate session, held by a DefaultHibernateHelper.
 * Small private helpers build a Criteria for an entity class, fetch a single row by its name
 * column, or count rows. Most public methods are one Criteria or HQL query on top of these, with
 * raw results copied into typed collections by HelperUtil. Attribute inheritance is worked out in
 * memory by walking parent links. Lazy associations of returned entities load only while the
 * session is open, so close is the last call.
 */
package org.veltelix.glk.helpers;

import java.io.Closeable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.veltelix.glk.Assembly;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentAttributeTypeNames;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Library;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.SequenceReadAttributeType;
import org.veltelix.glk.SequenceReadType;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.session.SessionManager;

/**
 * A {@link GLKHelper} that queries one Hibernate session. {@link #close()} closes that session.
 */
public class HibernateGLKHelper implements GLKHelper, Closeable
{
    /**
     * Owns the session that every query here runs on.
     */
    private final HibernateHelper hibernateHelper;

    /**
     * Uses a new session from {@link SessionManager}.
     */
    public HibernateGLKHelper()
    {
        // This helper opens the session and is responsible for closing it through close().
        this(SessionManager.newSession());
    }

    public HibernateGLKHelper(Session session)
    {
        this.hibernateHelper = new DefaultHibernateHelper(session);
    }

    /**
     * Exposed so callers can run their own queries on the same session.
     */
    public Session getSession()
    {
        return hibernateHelper.getSession();
    }

    public HibernateHelper getHibernateHelper()
    {
        return hibernateHelper;
    }

    private Criteria criteria(Class<?> persistentClass)
    {
        return hibernateHelper.createCriteriaQuery(persistentClass);
    }

    /**
     * uniqueResult gives null when no row has the name and throws when more than one does, so
     * names are taken to be unique per class.
     */
    private Object byName(Class<?> persistentClass, String name)
    {
        return criteria(persistentClass).add(Restrictions.eq("name", name)).uniqueResult();
    }

    private boolean hasRows(Criteria criteria)
    {
        // Counts matching rows with a projection instead of loading them; any count above zero
        // means true.
        return ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).longValue() > 0;
    }

    @Override
    public ExtentType getExtentType(ExtentTypeName name)
    {
        // The enum constant's name must match the stored name exactly, case included.
        return (ExtentType) byName(ExtentType.class, name.name());
    }

    @Override
    public ExtentAttributeType getExtentAttributeType(String name)
    {
        return (ExtentAttributeType) byName(ExtentAttributeType.class, name);
    }

    public SequenceReadType getSequenceReadType(String name)
    {
        return (SequenceReadType) byName(SequenceReadType.class, name);
    }

    public SequenceReadAttributeType getSequenceReadAttributeType(String name)
    {
        return (SequenceReadAttributeType) byName(SequenceReadAttributeType.class, name);
    }

    @Override
    public TrimSequenceAttributeType getTrimSequenceAttributeType(String name)
    {
        return (TrimSequenceAttributeType) byName(TrimSequenceAttributeType.class, name);
    }

    @Override
    public TrimSequence getTrimSequenceByName(String name)
    {
        return (TrimSequence) byName(TrimSequence.class, name);
    }

    public List<TrimSequence> getAllTrimSequences()
    {
        // Every trim sequence, with no filter.
        return HelperUtil.convertListIntoGenericList(criteria(TrimSequence.class).list());
    }

    @Override
    public CloningSystem getCloningSystemByName(String name)
    {
        return (CloningSystem) byName(CloningSystem.class, name);
    }

    @Override
    public Extent getExtent(EUID id)
    {
        // Session.get gives null when no extent has this id.
        return (Extent) getSession().get(Extent.class, id);
    }

    @Override
    public Extent getExtent(ExtentType type, String reference)
    {
        return (Extent) criteria(Extent.class)
                .add(Restrictions.eq("type", type))
                .add(Restrictions.eq("reference", reference))
                .uniqueResult();
    }

    @Override
    public Extent getExtent(ExtentTypeName typeName, String reference)
    {
        // Two queries: one to resolve the type and one to find the extent.
        return getExtent(getExtentType(typeName), reference);
    }

    @Override
    public List<Extent> getExtents(ExtentTypeName typeName)
    {
        return getExtents(getExtentType(typeName));
    }

    @Override
    public List<Extent> getExtents(ExtentType type)
    {
        return HelperUtil.convertListIntoGenericList(
                criteria(Extent.class).add(Restrictions.eq("type", type)).list());
    }

    @Override
    public List<Extent> getExtents(ExtentAttributeType type)
    {
        // Searches only the extent's own attributes, so extents that inherit the attribute from an
        // ancestor are not returned. An extent appears once per matching attribute row.
        return HelperUtil.convertListIntoGenericList(getSession()
                .createQuery("select a.extent from ExtentAttribute a where a.type = :type")
                .setParameter("type", type)
                .list());
    }

    @Override
    public List<Extent> getExtents(ExtentAttributeType type, String value)
    {
        return HelperUtil.convertListIntoGenericList(getSession()
                .createQuery("select a.extent from ExtentAttribute a where a.type = :type and a.value = :value")
                .setParameter("type", type)
                .setString("value", value)
                .list());
    }

    @Override
    public List<Extent> getExtentsLike(ExtentAttributeType type, String likePattern)
    {
        // The pattern is used as given, so callers supply % or _ themselves; "A%" matches every
        // value that starts with A.
        return HelperUtil.convertListIntoGenericList(getSession()
                .createQuery("select a.extent from ExtentAttribute a where a.type = :type and a.value like :pattern")
                .setParameter("type", type)
                .setString("pattern", likePattern)
                .list());
    }

    @Override
    public Collection<String> getUniqueExtentAttributeValues(ExtentAttributeType type)
    {
        // distinct keeps each value once, however many extents hold it.
        return HelperUtil.convertListIntoGenericList(getSession()
                .createQuery("select distinct a.value from ExtentAttribute a where a.type = :type")
                .setParameter("type", type)
                .list());
    }

    @Override
    public Extent getRootExtent()
    {
        // uniqueResult throws if more than one extent has no parent.
        return (Extent) criteria(Extent.class).add(Restrictions.isNull("parent")).uniqueResult();
    }

    @Override
    public ExtentAttribute getInheritedAttribute(Extent extent, ExtentAttributeType type)
    {
        // Starts at the extent itself and climbs parent links, so the nearest holder wins. If an
        // extent lacks the attribute but its parent has it, the parent's attribute is returned. A
        // null extent gives null.
        for (Extent current = extent; current != null; current = current.getParent())
        {
            if (current.hasAttribute(type))
            {
                return current.getAttribute(type);
            }
        }
        return null;
    }

    @Override
    public boolean inheritsAttribute(Extent extent, ExtentAttributeType type)
    {
        // Only whether something was found matters, so this costs the same walk as
        // getInheritedAttribute.
        return getInheritedAttribute(extent, type) != null;
    }

    @Override
    public boolean isDeprecated(Extent extent)
    {
        // The attribute type is looked up again by name on every call.
        return inheritsAttribute(extent, getExtentAttributeType(ExtentAttributeTypeNames.DEPRECATED));
    }

    @Override
    public boolean isNegativeControl(Extent extent)
    {
        return inheritsAttribute(extent, getExtentAttributeType(ExtentAttributeTypeNames.NEGATIVE_CONTROL));
    }

    @Override
    public Plate getPlate(String name)
    {
        return (Plate) byName(Plate.class, name);
    }

    @Override
    public List<Plate> getAllPlates()
    {
        return HelperUtil.convertListIntoGenericList(criteria(Plate.class).list());
    }

    @Override
    public Well getWell(Plate plate, String wellName)
    {
        // The well name, such as A01, is turned into a row and column pair, and the well is then
        // found by plate, row and column.
        int[] coordinates = Well.getCoordinatesForName(wellName);
        return (Well) criteria(Well.class)
                .add(Restrictions.eq("plate", plate))
                .add(Restrictions.eq("row", coordinates[0]))
                .add(Restrictions.eq("column", coordinates[1]))
                .uniqueResult();
    }

    @Override
    public Well getMostRecentWellByExternalID(String externalId)
    {
        // Sorting highest id first and keeping at most one row means uniqueResult returns the
        // newest well, or null, and never throws for duplicates.
        return (Well) criteria(Well.class)
                .add(Restrictions.eq("externalID", externalId))
                .addOrder(Order.desc("id"))
                .setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public GlkSequence getSequence(String seqName)
    {
        return (GlkSequence) byName(GlkSequence.class, seqName);
    }

    @Override
    public List<GlkSequence> getSequencesLike(String sqlLike)
    {
        return HelperUtil.convertListIntoGenericList(
                criteria(GlkSequence.class).add(Restrictions.like("name", sqlLike)).list());
    }

    @Override
    public boolean sequenceExists(String seqName)
    {
        // Counts through hasRows instead of loading the sequence.
        return hasRows(criteria(GlkSequence.class).add(Restrictions.eq("name", seqName)));
    }

    @Override
    public SequenceRead getSequenceRead(EUID id)
    {
        return (SequenceRead) getSession().get(SequenceRead.class, id);
    }

    @Override
    public Collection<SequenceRead> getSequenceReadsByWell(Well well)
    {
        // Reads are matched on their well association.
        return HelperUtil.convertListIntoGenericList(
                criteria(SequenceRead.class).add(Restrictions.eq("well", well)).list());
    }

    /**
     * The project database's assembly table holds only the current contigs of each sample.
     */
    @Override
    public List<Assembly> getCurrentAssembliesFor(int bacId)
    {
        return HelperUtil.convertListIntoGenericList(criteria(Assembly.class)
                .add(Restrictions.eq("bacId", bacId))
                .list());
    }

    @Override
    public List<Integer> getCurrentAssemblyIdsFor(int bacId)
    {
        // Projections.id fetches only the identifiers, not whole assemblies.
        return HelperUtil.convertListIntoGenericList(criteria(Assembly.class)
                .add(Restrictions.eq("bacId", bacId))
                .setProjection(Projections.id())
                .list());
    }

    @Override
    public Assembly getAssembly(int asmblId)
    {
        return (Assembly) getSession().get(Assembly.class, asmblId);
    }

    @Override
    public Set<AssemblySequenceRead> getAssemblySequenceReadsIn(int asmblId)
    {
        // Rows are matched on the contig part of the composite id, and the set collapses equal
        // rows.
        return HelperUtil.convertListIntoGenericSet(criteria(AssemblySequenceRead.class)
                .add(Restrictions.eq("id.contigId", asmblId))
                .list());
    }

    @Override
    public List<AssemblySequenceRead> getAssemblySequenceReadsFor(SequenceRead read)
    {
        // Matched on the sequence-name part of the composite id, using the read's name.
        return HelperUtil.convertListIntoGenericList(criteria(AssemblySequenceRead.class)
                .add(Restrictions.eq("id.sequenceName", read.getName()))
                .list());
    }

    @Override
    public boolean assemblyContainsSequence(int asmblId, String seqName)
    {
        // Both parts of the composite id must match, and the row count tells whether that pair
        // exists.
        return hasRows(criteria(AssemblySequenceRead.class)
                .add(Restrictions.eq("id.contigId", asmblId))
                .add(Restrictions.eq("id.sequenceName", seqName)));
    }

    @Override
    public List<Library> getLibrariesThatHaveCloningSystem(CloningSystem cloningSystem)
    {
        return HelperUtil.convertListIntoGenericList(
                criteria(Library.class).add(Restrictions.eq("cloningSystem", cloningSystem)).list());
    }

    @Override
    public List<Extent> getExtentsThatBelongToLibrary(Library library)
    {
        return HelperUtil.convertListIntoGenericList(
                criteria(Extent.class).add(Restrictions.eq("library", library)).list());
    }

    @Override
    public void close()
    {
        // Closes the shared session, after which no query on this helper can run.
        getSession().close();
    }
}
