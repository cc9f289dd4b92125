/*
 * Holds a report's set of entries and its description, with the entry type fixed by each subclass.
 */
package org.veltelix.glk.elvira.report;

import java.util.Set;

public abstract class AbstractReport<T> implements Report<T> {

    private Set<T> entries;
    private String description;
    /**
     * Leaves entries and description null until the setters are called.
     */
    public AbstractReport(){}
    public AbstractReport(Set<T> entries, String description){
        this.entries= entries;
        this.description = description;
    }
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Set<T> getEntries() {
        return entries;
    }
    public void setEntries(Set<T> entries) {
        this.entries = entries;
    }
    public void setDescription(String description) {
        this.description = description;
    }

  
}
