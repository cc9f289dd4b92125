/*
 * Supplies DataCollators that each fold many per-extent values into one report field: joined
 * strings, merged status, latest date, funding names, virus types, status counts, integer totals,
 * merged tallies and a boolean OR. Each getter returns a DataCollator whose createInstance makes a
 * fresh Instance wrapped in a CacheWrapper. Most are built by reflection through
 * DataCollatorInstanceWrapper, and two construct their Instance directly. Callers feed values
 * through updateRecord and then call build. Once build has returned a non-null value, that value
 * is cached and later updates no longer change it.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.FundingHelper;
import org.veltelix.glk.util.Tally;
import org.veltelix.jillion.core.util.JoinedStringBuilder;
import org.joda.time.DateTime;

public class DataCollatorFactory {

    /**
     * Keys of the tally produced by StatusTallyBuilder.build.
     */
    public static final String RECEIVED_SAMPLES ="received";
    public static final String DISCARDED_SAMPLES = "discarded";
    public static final String IN_PROGRESS_SAMPLES = "inProgress";
    public static final String PUBLISHED_SAMPLES = "published";

    /**
     * Builds its Instance directly rather than through DataCollatorInstanceWrapper.
     */
    public static <DATA_STORE_TYPE> DataCollator<String, DATA_STORE_TYPE> getStringListCollator(){
        return new DataCollator<String, DATA_STORE_TYPE>() {
            @Override
            public Instance<String, DATA_STORE_TYPE> createInstance() {
                return new CacheWrapper<String, DATA_STORE_TYPE>(new StringListCollator<DATA_STORE_TYPE>());
            }
        };
    }

    /**
     * Joins the non-null values in the order they were added, keeping duplicates; an empty store
     * gives "".
     */
    private static class StringListCollator<DATA_STORE_TYPE> extends CollectionCollator<String, DATA_STORE_TYPE> {


        private StringListCollator() {
            super();
        }

        @Override
        public String build() {
            if(internalStore.isEmpty()){
                return "";
            }
            return new JoinedStringBuilder(internalStore).glue("/").build();
        }
    }

    public static DataCollator<String, String> getCollectionStatusCollator(){
        return new DataCollatorInstanceWrapper<String, String, CollectionStatusCollator>(CollectionStatusCollator.class);
    }
    /**
     * Starts at NOT_STARTED, and each non-null value is parsed and merged through
     * CollectionStatus.updateStatus. Null values leave the status unchanged.
     */
    private static class CollectionStatusCollator implements DataCollator.Instance<String,String>{

        private CollectionStatus internalStore= CollectionStatus.NOT_STARTED;
        @Override
        public void updateRecord(String dataStoreValue){
            if(dataStoreValue!=null){
                CollectionStatus dataStoreStatus = CollectionStatus.parseStatus(dataStoreValue);
                internalStore = internalStore.updateStatus(dataStoreStatus);
            }
        }

        @Override
        public String build() {
            return internalStore.toString();
        }
    }

    public static DataCollator<Date,String> getLastDateCollator(){
        return new DataCollatorInstanceWrapper<Date,String, LastDateCollator>(LastDateCollator.class);
    }

    /**
     * Keeps the latest parsed date. A date equal to the stored one does not replace it. A value
     * that ElviraUtil cannot parse is logged as a warning and ignored.
     */
    private static class LastDateCollator implements DataCollator.Instance<Date,String>{
        private DateTime internalStore=null;

        @Override
        public void updateRecord(String dataStoreValue){
            try {
                DateTime endDate = ElviraUtil.parseDate(dataStoreValue);
                if(internalStore==null || internalStore.isBefore(endDate)){
                    internalStore = endDate;
                }
            } catch (IllegalArgumentException e) {
                System.err.println("Warning unparsable date: "+ dataStoreValue);
            }
        }

        @Override
        public Date build() {
            // No date was ever parsed, so the result is null. CacheWrapper does not cache a null
            // result, so later updates still count.
            if(internalStore==null){
                return null;
            }
            return internalStore.toDate();
        }
    }

    public static DataCollator<String,EnumSet<FundingHelper.FundingSource>> getFundingCollator(){
        return new DataCollatorInstanceWrapper<String,EnumSet<FundingHelper.FundingSource>, FundingCollator>(FundingCollator.class);
    }
    /**
     * Collects the union of all funding sets it is given.
     */
    private static class FundingCollator implements DataCollator.Instance<String,EnumSet<FundingHelper.FundingSource>>{
        public final Set<FundingHelper.FundingSource> funding = EnumSet.noneOf(FundingHelper.FundingSource.class);
        @Override
        public void updateRecord(EnumSet<FundingHelper.FundingSource> dataStoreValue) throws IllegalArgumentException {
            if(dataStoreValue!=null){
                this.funding.addAll(dataStoreValue);
            }
        }

        @Override
        public String build() {
            // This removes the entry from the stored set itself, not from a copy.
            funding.remove(FundingHelper.FundingSource.UNSPECIFIED_FUNDING_SOURCE);
            if(funding.isEmpty()){
                return "";
            }
            // The names come from a HashSet, so their order in the joined string is not fixed.
            Collection<String> names = new HashSet<String>();
            for(FundingHelper.FundingSource source : funding){
                names.add(source.name());
            }
            return new JoinedStringBuilder(names).glue(",").build();
        }
    }

    public static DataCollator<String, VirusType> getVirusTypeCollator(){
        return new DataCollatorInstanceWrapper<String, VirusType, VirusTypeCollator>(VirusTypeCollator.class);
    }
    private static  class VirusTypeCollator implements DataCollator.Instance<String,VirusType>{

        private EnumSet<VirusType> virusTypes =EnumSet.noneOf(VirusType.class);

        @Override
        public void updateRecord(VirusType dataStoreValue) throws IllegalArgumentException {
            if(dataStoreValue!=null){
                virusTypes.add(dataStoreValue);
            }
        }

        @Override
        public String build() {
            // The copy keeps UNKNOWN out of the stored set. EnumSet iterates in declaration order,
            // so the joined types come out in that order too.
            EnumSet<VirusType> virusTypeSet = EnumSet.copyOf(virusTypes);
            if(virusTypeSet.isEmpty()) {
                virusTypeSet.add(VirusType.UNKNOWN);
            }
            return new JoinedStringBuilder(virusTypeSet).glue("/").build();
        }
    }



    public static DataCollator<Tally<String>, Tally<String>> getStatusTallyCollator(){
        return new DataCollatorInstanceWrapper<Tally<String>, Tally<String>, StatusTallyBuilder>(StatusTallyBuilder.class);
    }

    /**
     * Merges the status tallies it is given, and derives four counts from the "Unresolved" and
     * "Published" keys.
     */
    private static class StatusTallyBuilder implements DataCollator.Instance<Tally<String>, Tally<String>>{
        private final Tally<String> statuses = new Tally<String>();

        @Override
        public void updateRecord(Tally<String> dataStoreValue) throws IllegalArgumentException {
            if(dataStoreValue!=null && !dataStoreValue.isEmpty()){
                this.statuses.add(dataStoreValue);
            }
        }

        @Override
        public Tally<String> build() {
            Tally<String> stringStatusTally = new Tally<String>();
            int received = statuses.getTotal();
            int discarded = statuses.getSubtotal("Unresolved");
            int published=statuses.getSubtotal("Published");
            // For example, a total of 10 with 3 Unresolved and 4 Published gives received 10,
            // discarded 3, published 4 and inProgress 3.
            int inProgress = (received-published - discarded);
            stringStatusTally.add(RECEIVED_SAMPLES, received);
            stringStatusTally.add(DISCARDED_SAMPLES, discarded);
            stringStatusTally.add(PUBLISHED_SAMPLES, published);
            stringStatusTally.add(IN_PROGRESS_SAMPLES, inProgress);
            return stringStatusTally;
        }
    }

    public static DataCollator<Integer,Integer>  getNumberTotalCollator(){
        return new DataCollatorInstanceWrapper<Integer,Integer, NumberTotalCollator>(NumberTotalCollator.class);
    }
    /**
     * Sums the non-null counts, starting from 0. A negative count throws instead of being added.
     */
    private static class NumberTotalCollator implements DataCollator.Instance<Integer,Integer>{
        private int total=0;


        @Override
        public void updateRecord(Integer dataStoreValue) throws IllegalArgumentException {
            if(dataStoreValue!=null){
                if(dataStoreValue<0){
                    throw new IllegalArgumentException("count can not be <0 : "+dataStoreValue);
                }
                total +=dataStoreValue;
            }
        }

        @Override
        public Integer build() {
            return total;
        }
    }

    public static <SUBTYPE> DataCollator<Tally<SUBTYPE>, Tally<SUBTYPE>> getTallyCollator(){
        return new DataCollator<Tally<SUBTYPE>, Tally<SUBTYPE>>() {
            @Override
            public Instance<Tally<SUBTYPE>, Tally<SUBTYPE>> createInstance() {
                return new CacheWrapper<Tally<SUBTYPE>, Tally<SUBTYPE>>(new TallyCollator<SUBTYPE>());
            }
        };
    }

    /**
     * Merges every non-empty tally it is given; null and empty tallies are skipped.
     */
    private static class TallyCollator<SUBTYPE> implements DataCollator.Instance<Tally<SUBTYPE>,Tally<SUBTYPE>>{

        private final Tally<SUBTYPE> internalTally = new Tally<SUBTYPE>();
        @Override
        public void updateRecord(Tally<SUBTYPE> dataStoreValue) throws IllegalArgumentException {
            if(dataStoreValue!=null && !dataStoreValue.isEmpty()){
                this.internalTally.add(dataStoreValue);
            }
        }

        @Override
        public Tally<SUBTYPE> build() {
            // Returns the internal tally itself rather than a copy.
            return internalTally;
        }
    }

    public static DataCollator<Boolean, Boolean>   getBooleanCollator(){
        return new DataCollatorInstanceWrapper<Boolean, Boolean, BooleanCollator>(BooleanCollator.class);
    }

    /**
     * A logical OR over the values. It starts false, ignores null and false, and becomes true on
     * the first true value.
     */
    private static class BooleanCollator implements DataCollator.Instance<Boolean,Boolean>{
        private boolean internalState=false;
        @Override
        public void updateRecord(Boolean dataStoreValue) throws IllegalArgumentException {
            if(dataStoreValue!=null && dataStoreValue){
                internalState =true;
            }
        }

        @Override
        public Boolean build() {
            return internalState;
        }
    }

    /**
     * Base class for collators that keep every non-null value in a list, in arrival order.
     */
    private static abstract class CollectionCollator<RECORD_TYPE, DATA_STORE_TYPE> implements DataCollator.Instance<RECORD_TYPE,DATA_STORE_TYPE>{
        protected final List<DATA_STORE_TYPE> internalStore = new ArrayList<DATA_STORE_TYPE>();
        @Override
        public void updateRecord(DATA_STORE_TYPE dataStoreValue){
            if(dataStoreValue!=null){
                internalStore.add(dataStoreValue);
            }
        }
    }

    /**
     * Creates each Instance by reflection, so the given class needs a no-argument constructor that
     * can be reached.
     */
    private static class DataCollatorInstanceWrapper<RECORD_TYPE, DATA_STORE_TYPE, INSTANCE extends DataCollator.Instance<RECORD_TYPE,DATA_STORE_TYPE>> implements DataCollator<RECORD_TYPE, DATA_STORE_TYPE>{
        private Class<INSTANCE> toBuild;

        public DataCollatorInstanceWrapper(Class<INSTANCE> builderInstanceClass) {
            this.toBuild =builderInstanceClass;
        }

        @Override
        public Instance<RECORD_TYPE, DATA_STORE_TYPE> createInstance() {
            try {
                return new CacheWrapper<RECORD_TYPE, DATA_STORE_TYPE>(toBuild.newInstance());
            } catch (InstantiationException e) {

            } catch (IllegalAccessException e) {
            }
            // Reached only when newInstance fails, and the checked exception becomes an
            // IllegalAccessError.
            throw new IllegalAccessError("Can't create: " + toBuild.getName());

        }

    }
    /**
     * Passes each update straight through, and computes the result on the first build call only.
     */
    private static class CacheWrapper<RECORD_TYPE,DATA_STORE_TYPE>
                implements DataCollator.Instance<RECORD_TYPE,DATA_STORE_TYPE>{
            private final DataCollator.Instance<RECORD_TYPE,DATA_STORE_TYPE> wrapped;
            private RECORD_TYPE cachedResult=null;

            public CacheWrapper(
                    DataCollator.Instance<RECORD_TYPE, DATA_STORE_TYPE> toWrap) {
                this.wrapped = toWrap;
            }

            @Override
            public void updateRecord(DATA_STORE_TYPE dataStoreValue)
                    throws IllegalArgumentException {
                wrapped.updateRecord(dataStoreValue);

            }

            @Override
            public RECORD_TYPE build() {
                // A null result is not cached, so the wrapped build runs again on every call until
                // it returns a non-null value.
                if(cachedResult==null){
                    cachedResult = wrapped.build();
                }
                return cachedResult;
            }

        }
}
