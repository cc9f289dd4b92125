/*
 * Looks up the extents of a flu sample hierarchy (collection, lot, sample, segment, amplicon) and
 * the sequence reads under them. Some lookups run Hibernate criteria queries on the parent link;
 * others walk an extent's loaded children and keep only those of the wanted class. Sequence
 * gathering cascades downward: a sample's segments, then each segment's amplicons, then each
 * amplicon's reads, then each read's sequence. Results go into hash sets, so entries that are
 * equal collapse into one. Both helpers are fixed at construction and shared by every query, and
 * the root extent from glkHelper anchors the collection queries.
 */
package org.veltelix.glk.elvira.flu;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.veltelix.glk.Extent;
import org.veltelix.glk.GLK;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.CollectionExtent;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.LotExtent;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.SegmentExtent;
import org.veltelix.glk.elvira.filter.SampleFilter;
import org.veltelix.glk.helpers.DefaultHibernateHelper;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HelperUtil;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.helpers.HibernateHelper;
import org.veltelix.glk.session.SessionManager;

public class HibernateFluHelper implements FluHelper {

    /**
     * Supplies the root extent and the extent and attribute types that the queries use as
     * restriction values.
     */
    private GLKHelper glkHelper;
    /**
     * Builds every criteria query. When the GLK helper is a HibernateGLKHelper, both helpers share
     * its Hibernate helper; otherwise this wraps a newly opened session.
     */
    private HibernateHelper hibernateHelper;

    public HibernateFluHelper() {
        // Delegates to the one-argument constructor with whatever helper GLK currently reports.
        this(GLK.getCurrentHelper());
    }
    public HibernateFluHelper(GLKHelper glkHelper) {
        this.glkHelper = glkHelper;
        if (this.glkHelper instanceof HibernateGLKHelper) {
            hibernateHelper = ((HibernateGLKHelper) this.glkHelper).getHibernateHelper();
        } else {
            // A GLK helper that is not Hibernate-backed has no Hibernate helper to lend, so a new
            // session is opened for this one.
            hibernateHelper = new DefaultHibernateHelper(SessionManager.newSession());
        }
    }
    public HibernateFluHelper(GLKHelper glkHelper, HibernateHelper hibernateHelper) {
        this.glkHelper = glkHelper;
        this.hibernateHelper = hibernateHelper;
    }

    @Override
    public Set<CollectionExtent> getAllCollections() {
        // An empty varargs array skips the exclusion step, so every CollectionExtent directly
        // under the root comes back.
        return getAllCollectionsExcept();
    }

    @Override
    public Set<CollectionExtent> getAllCollectionsExcept(String ... collectionNames) {
        // Collections are the direct children of the root extent.
        Criteria criteria = hibernateHelper.createCriteriaQuery(CollectionExtent.class)
                .add(Restrictions.eq("parent", glkHelper.getRootExtent()));
        // The not-in clause is added only for a non-empty array, so no restriction is built from
        // an empty one. For example, ("A", "B") returns the root's collections whose reference is
        // neither A nor B.
        if (collectionNames.length > 0) {
            criteria.add(Restrictions.not(Restrictions.in("reference", collectionNames)));
        }
        return HelperUtil.convertListIntoGenericSet(criteria.list());
    }

    @Override
    public Set<GlkSequence> getAllSequencesFrom(AmpliconExtent amplicon) {
        // The reads come from the database query, and each read's sequence is then added to the
        // set.
        Set<SequenceRead> sequenceReads = getAllSequenceReadsFrom(amplicon);
        Set<GlkSequence> sequences = new HashSet<GlkSequence>();
        for (SequenceRead seqRead : sequenceReads) {
            sequences.add(seqRead.getSequence());
        }
        return sequences;
    }

    @Override
    public Set<SequenceRead> getAllSequenceReadsFrom(AmpliconExtent amplicon) {
        // Reads are matched on their extent field being this amplicon.
        Set<SequenceRead> sequenceReads = HelperUtil.convertListIntoGenericSet(
                hibernateHelper.createCriteriaQuery(SequenceRead.class)
                .add(Restrictions.eq("extent", amplicon))
                .list());
        return sequenceReads;
    }

    @Override
    public Set<GlkSequence> getAllSequencesFrom(SegmentExtent segment) {
        Set<GlkSequence> sequences = new HashSet<GlkSequence>();
        Class<AmpliconExtent> ampliconExtentClass = AmpliconExtent.class;
        // Children that are not amplicons are skipped. Each amplicon found costs one reads query
        // through getAllSequencesFrom(AmpliconExtent).
        for (Extent amplicon : segment.getChildren()) {
            if (ampliconExtentClass.isInstance(amplicon)) {
                sequences.addAll(getAllSequencesFrom(ampliconExtentClass.cast(amplicon)));
            }
        }
        return sequences;
    }

    @Override
    public SegmentExtent getSegmentFrom(SampleExtent sample, String segmentName) {
        // uniqueResult gives null when no segment matches, and throws if more than one segment of
        // this sample carries the name. The name is matched on the joined segment_name attribute,
        // and the extent type must also be SEGMENT.
        return (SegmentExtent) hibernateHelper.createCriteriaQuery(SegmentExtent.class)
            .add(Restrictions.eq("parent", sample))
            .add(Restrictions.eq("type", glkHelper.getExtentType(ExtentTypeName.SEGMENT)))
            .createCriteria("attributeMap")
            .add(Restrictions.eq("type", glkHelper.getExtentAttributeType("segment_name")))
            .add(Restrictions.eq("value", segmentName))
            .uniqueResult();
    }

    @Override
    public Set<GlkSequence> getAllSequencesFrom(SampleExtent sample) {
        Set<GlkSequence> sequences = new HashSet<GlkSequence>();
        // Segments come from the sample's loaded children, and the sequences come from one reads
        // query per amplicon.
        for (SegmentExtent segment : getAllSegmentsFrom(sample)) {
            sequences.addAll(getAllSequencesFrom(segment));
        }
        return sequences;
    }

    @Override
    public Set<AmpliconExtent> getAllAmpliconsFrom(SampleExtent sample) {
        Set<AmpliconExtent> amplicons = new HashSet<AmpliconExtent>();
        // Unlike the sequence path, this path makes no database query; amplicons come only from
        // the loaded children.
        for (SegmentExtent segment : getAllSegmentsFrom(sample)) {
            amplicons.addAll(getAmpliconsFrom(segment));
        }
        return amplicons;
    }

    @Override
    public Set<AmpliconExtent> getAmpliconsFrom(SegmentExtent segment) {
        Class<AmpliconExtent> ampliconExtentClass = AmpliconExtent.class;
        Set<AmpliconExtent> amplicons = new HashSet<AmpliconExtent>();
        // Amplicons are taken from the segment's in-memory children, not from a query, so only
        // amplicons attached to the segment object are seen.
        for (Extent amplicon : segment.getChildren()) {
            if (ampliconExtentClass.isInstance(amplicon)) {
                amplicons.add(ampliconExtentClass.cast(amplicon));
            }
        }
        return amplicons;
    }

    @Override
    public Set<SegmentExtent> getAllSegmentsFrom(SampleExtent sample) {
        Class<SegmentExtent> segmentExtentClass = SegmentExtent.class;
        Set<SegmentExtent> segments = new HashSet<SegmentExtent>();
        // A sample's children can be of several extent classes, and only those that are
        // SegmentExtent are kept.
        for (Extent segment : sample.getChildren()) {
            if (segmentExtentClass.isInstance(segment)) {
                segments.add(segmentExtentClass.cast(segment));
            }
        }
        return segments;
    }

    @Override
    public Set<LotExtent> getLotsFrom(CollectionExtent collection) {
        // Lots are the LotExtent rows whose parent is this collection.
        return HelperUtil.convertListIntoGenericSet(
                hibernateHelper.createCriteriaQuery(LotExtent.class)
                        .add(Restrictions.eq("parent", collection))
                        .list());
    }

    @Override
    public Set<SampleExtent> getSamplesFrom(LotExtent lot) {
        // Samples are the SampleExtent rows whose parent is this lot.
        return HelperUtil.convertListIntoGenericSet(
                hibernateHelper.createCriteriaQuery(SampleExtent.class)
                        .add(Restrictions.eq("parent", lot))
                        .list());
    }

    /**
     * The collection is reached through the alias lot.parent, which is the sample's grandparent
     * (sample, lot, collection). A non-empty include list wins and the exclude list is then
     * ignored. When both lists are empty, no restriction is added and every sample is returned.
     */
    public Set<SampleExtent> getSamples(SampleFilter filter) {
        // The alias joins each sample to its parent lot, so the restrictions below can test the
        // lot's own parent.
        Criteria filterCriteria =  hibernateHelper.createCriteriaQuery(SampleExtent.class)
                .createAlias("parent", "lot");
        if(filter.getIncludedCollections().size() >0){
            filterCriteria.add(Restrictions.in("lot.parent", filter.getIncludedCollections()));
        }else if(filter.getExcludedCollections().size() >0){
            filterCriteria.add(Restrictions.not(Restrictions.in("lot.parent", filter.getExcludedCollections())));
        }
        // The criteria list is returned as a set.
        return HelperUtil.convertListIntoGenericSet(filterCriteria.list());
    }
}
