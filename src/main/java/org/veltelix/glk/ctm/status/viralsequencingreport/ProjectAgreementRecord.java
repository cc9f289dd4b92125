/*
 * Collects everything reported for one project agreement over several collections and lots in a
 * Builder, then flattens it into read-only, package-visible fields for the report writer in this
 * package. build hands the builder to the private constructor. That constructor joins text sets
 * with "/", funding names with ",", turns the status and virus type into strings, derives the
 * in-progress count and converts the end date to java.util.Date. Records compare by id alone.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.veltelix.glk.helpers.FundingHelper.FundingSource;
import org.veltelix.glk.util.Tally;
import org.veltelix.jillion.core.util.JoinedStringBuilder;

/**
 * One row of the viral sequencing project status report: everything known about one project
 * agreement, merged over its collections and lots. Records sort by agreement id.
 */
public class ProjectAgreementRecord implements Comparable<ProjectAgreementRecord> {
    final String id;
    final String funding;
    final String collaborator;
    final String institution;
    final String virusType;
    final String studyObjective;
    final String status;
    final int planned;
    final int received;
    final int discarded;
    final int inProgress;
    final int published;
    final Tally<String> hostTotals;
    final Date endDate;
    final boolean isContainsFlu;
    final boolean isCEIRS;

    private ProjectAgreementRecord(Builder builder) {
        id = builder.id;
        // The funding sources sit in an EnumSet, so names come out in enum declaration order no
        // matter the order they were added.
        funding = buildFunding(builder.funding);
        // The sets keep first-seen order and drop repeats, so adding "A", "B", "A" gives "A/B".
        collaborator = join(builder.collaborators);
        institution = join(builder.institutions);
        // The virus type given to the Builder must not be null, or this line throws a
        // NullPointerException.
        virusType = builder.virusType.toString();
        studyObjective = join(builder.studyObjectives);
        status = builder.status.toString();
        planned = builder.planned;
        received = builder.received;
        discarded = builder.discarded;
        published = builder.published;
        // Derived rather than counted. For example, 100 received, 60 published and 5 discarded
        // gives 35; the subtraction is not clamped, so it can go below zero.
        inProgress = received - published - discarded;
        // The builder's tally object itself is kept, not a copy, so later addHostTally calls on
        // the same builder also change this record.
        hostTotals = builder.hostTotals;
        // A builder that never received an end date leaves the record's end date null.
        endDate = builder.endDate == null ? null : builder.endDate.toDate();
        isContainsFlu = VirusType.containsFlu(Collections.singleton(builder.virusType));
        isCEIRS = builder.isCEIRS;
    }

    private static String join(Set<String> values) {
        return new JoinedStringBuilder(values).glue("/").build();
    }

    /**
     * The funding source names joined with ",", leaving out the unspecified source.
     */
    private static String buildFunding(Collection<FundingSource> sources) {
        // A set, so a name reached twice appears once; unspecified sources are skipped.
        Set<String> names = new LinkedHashSet<String>();
        for (FundingSource source : sources) {
            if (source != FundingSource.UNSPECIFIED_FUNDING_SOURCE) {
                names.add(source.name());
            }
        }
        return new JoinedStringBuilder(names).glue(",").build();
    }

    @Override
    public int compareTo(ProjectAgreementRecord o) {
        return id.compareTo(o.id);
    }

    @Override
    public String toString() {
        return "ProjectAgreementRecord [id=" + id + "]";
    }

    /**
     * Gathers the values of one agreement; sums counts, keeps each distinct text once and the
     * latest end date.
     */
    static class Builder {
        private final String id;
        private final VirusType virusType;
        /**
         * Package-visible, unlike the other builder fields. An EnumSet keeps each source at most
         * once.
         */
        final Collection<FundingSource> funding = EnumSet.noneOf(FundingSource.class);
        private final Set<String> collaborators = new LinkedHashSet<String>();
        private final Set<String> institutions = new LinkedHashSet<String>();
        private final Set<String> studyObjectives = new LinkedHashSet<String>();
        /**
         * Starts at NOT_STARTED and is folded with each reported collection status by
         * updateStatus, which decides how the statuses combine.
         */
        private CollectionStatus status = CollectionStatus.NOT_STARTED;
        private int planned;
        private int received;
        private int discarded;
        private int published;
        private final Tally<String> hostTotals = new Tally<String>();
        private DateTime endDate;
        private boolean isCEIRS;

        Builder(String id, VirusType type) {
            this.id = id;
            this.virusType = type;
        }

        Builder addFundingSources(Collection<FundingSource> sources) {
            funding.addAll(sources);
            return this;
        }

        Builder addReceived(int count) {
            received += count;
            return this;
        }

        Builder addDiscarded(int count) {
            discarded += count;
            return this;
        }

        Builder addPublished(int count) {
            published += count;
            return this;
        }

        Builder addHostTally(Tally<String> tally) {
            // A null tally is ignored, so collections without host counts can be passed straight
            // through.
            if (tally != null) {
                hostTotals.add(tally);
            }
            return this;
        }

        Builder addCollaborator(String collaborator) {
            collaborators.add(collaborator);
            return this;
        }

        Builder addInstitution(String institution) {
            institutions.add(institution);
            return this;
        }

        Builder addStudyObjective(String objective) {
            studyObjectives.add(objective);
            return this;
        }

        Builder addPlannedSamples(int count) {
            planned += count;
            return this;
        }

        Builder addCollectionStatus(CollectionStatus collectionStatus) {
            status = status.updateStatus(collectionStatus);
            return this;
        }

        Builder endDate(DateTime date) {
            // Keeps the latest date seen; for example, adding March and then January leaves March.
            if (endDate == null || endDate.isBefore(date)) {
                endDate = date;
            }
            return this;
        }

        /**
         * Once set it is never cleared; one CEIRS collection marks the whole agreement.
         */
        Builder isCEIRS() {
            isCEIRS = true;
            return this;
        }

        /**
         * Can be called more than once; the records built this way share the same host tally.
         */
        ProjectAgreementRecord build() {
            return new ProjectAgreementRecord(this);
        }
    }
}
