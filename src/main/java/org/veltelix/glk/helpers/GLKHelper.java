/*
 * Declares the lookups that report and helper code make against GLK. These cover types resolved by
 * name; extents found by id, type, reference or attribute; attribute inheritance up the extent
 * tree; plates and wells; sequences and reads; assemblies, trim sequences, cloning systems and
 * libraries. The usual order is to resolve a type first and pass it to the other lookups.
 */
package org.veltelix.glk.helpers;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Library;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ExtentTypeName;

/**
 * Reads GLK: extents and their attributes, plates and wells, sequences and reads, assemblies and
 * trim sequences. Lookups of a single row by name or id return null when there is none.
 */
public interface GLKHelper
{
    ExtentType getExtentType(ExtentTypeName name);

    ExtentAttributeType getExtentAttributeType(String name);

    Extent getExtent(EUID id);

    /**
     * An extent is picked out by its type together with its reference; HibernateGLKHelper expects
     * at most one match.
     */
    Extent getExtent(ExtentType type, String reference);

    /**
     * The same lookup after the type name has been resolved to its ExtentType.
     */
    Extent getExtent(ExtentTypeName typeName, String reference);

    /**
     * Every extent of the named type.
     */
    List<Extent> getExtents(ExtentTypeName typeName);

    List<Extent> getExtents(ExtentType type);

    /**
     * The extents that have an attribute of this type themselves (not inherited).
     */
    List<Extent> getExtents(ExtentAttributeType type);

    /**
     * Extents whose own attribute of this type has exactly this value.
     */
    List<Extent> getExtents(ExtentAttributeType type, String value);

    /**
     * @param likePattern an SQL LIKE pattern for the attribute value.
     */
    List<Extent> getExtentsLike(ExtentAttributeType type, String likePattern);

    /**
     * The extent whose parent is null.
     */
    Extent getRootExtent();

    /**
     * True when the extent or one of its ancestors has a "deprecated" attribute.
     */
    boolean isDeprecated(Extent extent);

    /**
     * True when the extent or one of its ancestors has a "negative_control" attribute.
     */
    boolean isNegativeControl(Extent extent);

    /**
     * In HibernateGLKHelper this is true exactly when getInheritedAttribute finds something, so
     * ancestors count as well.
     */
    boolean inheritsAttribute(Extent extent, ExtentAttributeType type);

    /**
     * The attribute of this type on the extent itself or, failing that, on its nearest ancestor
     * that has one; null if none has.
     */
    ExtentAttribute getInheritedAttribute(Extent extent, ExtentAttributeType type);

    /**
     * Each stored value of this type once, across all extents.
     */
    Collection<String> getUniqueExtentAttributeValues(ExtentAttributeType type);

    Plate getPlate(String name);

    List<Plate> getAllPlates();

    /**
     * @param wellName e.g. "A01".
     */
    Well getWell(Plate plate, String wellName);

    /**
     * The newest well (by id) with this external id.
     */
    Well getMostRecentWellByExternalID(String externalId);

    GlkSequence getSequence(String seqName);

    /**
     * @param sqlLike an SQL LIKE pattern for the sequence name.
     */
    List<GlkSequence> getSequencesLike(String sqlLike);

    /**
     * HibernateGLKHelper answers by counting rows, so no sequence is loaded.
     */
    boolean sequenceExists(String seqName);

    /**
     * Looked up by primary key; null when no read has this id.
     */
    SequenceRead getSequenceRead(EUID id);

    /**
     * The reads taken from this well.
     */
    Collection<SequenceRead> getSequenceReadsByWell(Well well);

    /**
     * Assemblies matched on the bac id column.
     */
    List<Assembly> getCurrentAssembliesFor(int bacId);

    /**
     * Same match as getCurrentAssembliesFor, but only the ids are fetched.
     */
    List<Integer> getCurrentAssemblyIdsFor(int bacId);

    Assembly getAssembly(int asmblId);

    /**
     * Assembly reads keyed by contig id; as a set, repeated rows collapse.
     */
    Set<AssemblySequenceRead> getAssemblySequenceReadsIn(int asmblId);

    /**
     * Matched by the read's name, not its id, so every assembly row for that name is returned.
     */
    List<AssemblySequenceRead> getAssemblySequenceReadsFor(SequenceRead read);

    /**
     * True when a row pairs this contig id with this sequence name.
     */
    boolean assemblyContainsSequence(int asmblId, String seqName);

    TrimSequenceAttributeType getTrimSequenceAttributeType(String name);

    TrimSequence getTrimSequenceByName(String name);

    CloningSystem getCloningSystemByName(String name);

    /**
     * Libraries whose cloning system is the one given.
     */
    List<Library> getLibrariesThatHaveCloningSystem(CloningSystem cloningSystem);

    /**
     * Extents linked to the given library.
     */
    List<Extent> getExtentsThatBelongToLibrary(Library library);
}
