/*
 * Interface for folding many data-store values into one record value, with one Instance per
 * record.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

public interface DataCollator<RECORD_TYPE, DATA_STORE_TYPE> {

    interface Instance<RECORD_TYPE,DATA_STORE_TYPE>{
        void updateRecord(DATA_STORE_TYPE dataStoreValue) throws IllegalArgumentException;
        RECORD_TYPE build();
    }

    Instance<RECORD_TYPE,DATA_STORE_TYPE> createInstance();
}
