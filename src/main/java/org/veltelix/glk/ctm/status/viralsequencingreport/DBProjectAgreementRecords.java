/*
 * Builds the set of project agreement records by walking each project database's collections and
 * then its lots, and merging all extents that share an agreement id into one builder. Extents that
 * are deprecated or fail the funding filter are skipped, and so are those missing any attribute.
 * Only lots add sample status counts and host tallies. Errors on collections are held back and
 * printed at the end only if no lot names that collection as its parent. Each database's DBHelpers
 * session is closed after its lots, and only builders whose funding overlaps the requested sources
 * become records.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.helpers.FundingHelper;
import org.veltelix.glk.util.Tally;
import org.veltelix.jillion.core.util.JoinedStringBuilder;

public class DBProjectAgreementRecords {
    private final static boolean debug = false;
    /**
     * Extent attribute type whose values are tallied for each lot into the record's host counts.
     */
    private final static String NORMALIZED_HOST = "normalized_host";
    /**
     * Databases are processed in list order. FUNDING drives both the per-extent funding filter and
     * the final overlap check. Verbose output goes to stdout, while error and validation messages
     * always go to stderr.
     */
    public static Set<ProjectAgreementRecord> getProjectAgreements(List<ProjectDbAuthorizer> databases, Set<FundingHelper.FundingSource> FUNDING, boolean verbose){

        // Collection id to error message. The map lives across all databases, so a lot in any
        // later database can still clear an entry.
        Map<EUID, String> collectionsWithErrorsAndNoLots = new HashMap<EUID, String>();
        // Keyed by agreement id across every database, so extents with the same id in different
        // databases merge into one record.
        Map<String, ProjectAgreementRecord.Builder> builderMap = new HashMap<String, ProjectAgreementRecord.Builder>();
        for(ProjectDbAuthorizer auth : databases){
            DBHelpers helpers = new DBHelpers(auth);

            FundingHelper fundingHelper = new FundingHelper(FUNDING, helpers.getGlkHelper());
            if(verbose){
                System.out.println("project: " + helpers.getDBName());
            }
            for(Extent collection : helpers.getAllCollections()){
                if(verbose){
                    System.out.println("collection: " + collection.getReference());
                }
                if(!passesFilters(helpers, fundingHelper, collection, verbose)){
                    //not in our report
                    continue;
                }
                // Every attribute is checked before anything is added, so a collection that is
                // missing any attribute contributes nothing to its builder.
                ProjectAttribute[] projectAttributes = ProjectAttribute.values();
                Set<ProjectAttribute> missingAttributes = new HashSet<ProjectAttribute>();
                for(ProjectAttribute attributeType : projectAttributes){
                    if(attributeType.isMissing(helpers, collection)){
                        //TODO validate data...
                        missingAttributes.add(attributeType);
                    }
                }
                if(!missingAttributes.isEmpty()){
                    // Not printed yet: the message is dropped if a lot with this collection as
                    // parent turns up later.
                    collectionsWithErrorsAndNoLots.put(collection.getId(),
                            helpers.getErrorMessage(collection, "is missing", missingAttributes));
                    continue;
                }
                // Checked only after the missing-attribute pass. A null id skips the extent
                // without any message.
                String id = ProjectAttribute.PROJECT_AGREEMENT_ID.getStringValue(helpers, collection);


                //check if can be ignored
                if(id ==null){
                    continue;
                }
                // The first extent seen with a given id fixes the virus type from its own database
                // name. Later extents with that id, even from other databases, reuse this builder
                // unchanged.
                if(!builderMap.containsKey(id)){
                    builderMap.put(id, new ProjectAgreementRecord.Builder(id,
                            VirusType.getTypeForProjectDb(helpers.getDBName())));
                }
                ProjectAgreementRecord.Builder builder = builderMap.get(id);

                // A ValidationException only logs and moves on to the next attribute, so one bad
                // value does not drop the others.
                for(ProjectAttribute attributeType : projectAttributes){
                    try {
                        attributeType.visitBuilder(helpers, collection, builder);
                    } catch (ValidationException ve) {
                        System.err.println(helpers.getErrorMessage(collection, "is invalid", attributeType) +": "+ve.getMessage());
                    }
                }

                builder.addFundingSources(fundingHelper.getFundingSources(collection));


            }
            //add lots to builder
            for(Extent lot : helpers.getAllLots()){

                EUID parent = lot.getParent().getId();
                // Done before the filters, so a parent's error is cleared even when this lot is
                // itself deprecated, filtered out or incomplete.
                collectionsWithErrorsAndNoLots.remove(parent);

                if(verbose){
                    System.out.println(System.currentTimeMillis() +" lot: " + lot.getReference());
                }
                if(!passesFilters(helpers, fundingHelper, lot,verbose)){
                    //not in our report
                    continue;
                }

                ProjectAttribute[] projectAttributes = ProjectAttribute.values();
                Set<ProjectAttribute> missingAttributes = new HashSet<ProjectAttribute>();
                for(ProjectAttribute attributeType : projectAttributes){
                    if(attributeType.isMissing(helpers, lot)){
                        //TODO validate data...
                        missingAttributes.add(attributeType);
                    }
                }
                // Unlike collections, a lot's missing attributes are reported at once.
                if(!missingAttributes.isEmpty()){
                    System.err.println(helpers.getErrorMessage(lot, "is missing", missingAttributes));
                    continue;
                }
                String id = ProjectAttribute.PROJECT_AGREEMENT_ID.getStringValue(helpers, lot);

                //check if can be ignored
                if(id ==null){
                    continue;
                }
                if(!builderMap.containsKey(id)){
                    builderMap.put(id, new ProjectAgreementRecord.Builder(id,
                            VirusType.getTypeForProjectDb(helpers.getDBName())));
                }
                ProjectAgreementRecord.Builder builder = builderMap.get(id);
                for(ProjectAttribute attributeType : projectAttributes){
                    try {
                        attributeType.visitBuilder(helpers, lot, builder);
                    } catch (ValidationException ve) {
                        System.err.println(helpers.getErrorMessage(lot, "is invalid", attributeType) +": "+ve.getMessage());
                    }
                }
                builder.addFundingSources(fundingHelper.getFundingSources(lot));
                //add CTM reference status
                Tally<ReferenceStatus> statusTally = helpers.getCTMReferenceStatusTallyForLot(lot);
                // Received is the lot's whole tally, discarded is the unresolved subtotal, and
                // published is the published subtotal. For example, a tally of 10 with 2
                // unresolved and 5 published adds 10, 2 and 5.
                builder.addReceived(statusTally.getTotal());
                final ReferenceStatus unresolvedStatus = helpers.getUnresolvedStatus();
                final ReferenceStatus publishedStatus = helpers.getPublishedStatus();
                builder.addDiscarded(statusTally.getSubtotal(unresolvedStatus));
                builder.addPublished(statusTally.getSubtotal(publishedStatus));
                //add host counts
                Tally<String> normalizedHostNumbers = helpers.getTallyFromParentAndExtentAttributeType(lot,helpers.getExtentAttributeType(NORMALIZED_HOST),
                        true, true);
                builder.addHostTally(normalizedHostNumbers);

            }

            helpers.closeSession();
        }
        // Only collections never cleared by a lot remain here; null or empty messages are not
        // printed.
        for(EUID extent : collectionsWithErrorsAndNoLots.keySet()){
            String errorMessage = collectionsWithErrorsAndNoLots.get(extent);
            if(errorMessage !=null && !errorMessage.isEmpty()){
                System.err.println(errorMessage);
            }
        }
        // Records are ordered, and records that compare as equal are merged, by
        // ProjectAgreementRecord's natural ordering.
        Set<ProjectAgreementRecord> records = new TreeSet<ProjectAgreementRecord>();
        for(ProjectAgreementRecord.Builder builder : builderMap.values()){
            // A builder whose collected funding shares no source with FUNDING is dropped, as is
            // one whose funding is null.
            if(overlap(FUNDING,builder.funding)) {
                records.add(builder.build());
            }
        }

        return records;
    }

    /**
     * The deprecation check runs first, so a deprecated extent is never tested for funding. In
     * verbose mode it prints the reason it was rejected.
     */
    private static boolean passesFilters(DBHelpers helpers,FundingHelper fundingHelper, Extent toTest, boolean verbose){
        if(helpers.isDeprecated(toTest)){
            if(verbose){
                System.out.println(helpers.getErrorMessage(toTest, "didn't pass filter (is deprecated)"));
            }
            return false;
        }
        if(!fundingHelper.passesFilterForFundingSource(toTest)){
            if(verbose){
                System.out.println(helpers.getErrorMessage(toTest, "didn't pass filter (funding)")
                        + "Funding Source = "+ new JoinedStringBuilder(fundingHelper.getFundingSources(toTest)).glue(',').build());
            }
            return false;

        }
        return true;
    }

    /**
     * Walks the smaller collection and calls contains on the larger one. It returns false if
     * either is null or either is empty. For example, {X} and {X,Y} gives true after one lookup.
     */
    private static boolean overlap(Collection A, Collection B){
        if(A==null || B==null){
            return false;
        }
        Collection shortCollection, longCollection;
        if(A.size()<B.size()){
           shortCollection=A;
            longCollection=B;
        }else{
            shortCollection=B;
            longCollection=A;
        }
        for(Object o : shortCollection){
            if(longCollection.contains(o)){
                return true;
            }
        }
        return false;
    }



}
