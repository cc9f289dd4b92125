/*
 * Fixed set of normalized host categories, each with its database string and spreadsheet label.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NormalizedHost {
    HUMAN("human"),AVIAN("avian"),EQUINE("equine"),OTHER("environment");

    /**
     * Filled once when the enum loads; lookups are exact and case-sensitive, and an unknown name
     * gives null.
     */
    private static final Map<String, NormalizedHost> byDBName;

    static {
        byDBName = new HashMap<>();
        for(NormalizedHost host : EnumSet.allOf(NormalizedHost.class)){
            byDBName.put(host.getDbName(), host);
        }
    }
    public static NormalizedHost getByDBName(String name ){
        return byDBName.get(name);
    }
    private final String dbName;
    private final String spreadsheetName;
    /**
     * Both names come from one argument, so they are always equal.
     */
    private NormalizedHost(String name){
        this.dbName=name;
        this.spreadsheetName=name;
    }

    public String getDbName() {
        return dbName;
    }

    public String getSpreadsheetName() {
        return spreadsheetName;
    }
}
