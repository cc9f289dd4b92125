/*
 * Holds the criteria for picking samples: an optional date window and lists of collections to
 * include and to exclude. The dates are plain fields where null means no bound. The collection
 * lists change only through the add and remove methods, because the getters hand out read-only
 * views.
 */
package org.veltelix.glk.elvira.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.veltelix.glk.elvira.CollectionExtent;

public class SampleFilter {
    /**
     * Null until set, meaning that side of the window is open.
     */
    private Date beforeDate = null;
    private Date afterDate = null;

    private List<CollectionExtent> includedCollections = new ArrayList<CollectionExtent>();
    private List<CollectionExtent> excludedCollections = new ArrayList<CollectionExtent>();

    public Date getBeforeDate() {
        return beforeDate;
    }

    public void setBeforeDate(Date beforeDate) {
        this.beforeDate = beforeDate;
    }

    public Date getAfterDate() {
        return afterDate;
    }

    public void setAfterDate(Date afterDate) {
        this.afterDate = afterDate;
    }

    /**
     * The view shows later adds and removes, but any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public List<CollectionExtent> getIncludedCollections() {
        return Collections.unmodifiableList(includedCollections);
    }

    public List<CollectionExtent> getExcludedCollections() {
        return Collections.unmodifiableList(excludedCollections);
    }

    public void addIncludedCollection(CollectionExtent collection) {
        this.includedCollections.add(collection);
    }

    /**
     * Removes only the first equal entry, so a collection added twice needs two removes.
     */
    public void removeIncludedCollection(CollectionExtent collection) {
        this.includedCollections.remove(collection);
    }
    public void addExcludedCollection(CollectionExtent collection) {
        this.excludedCollections.add(collection);
    }

    public void removeExcludedCollection(CollectionExtent collection) {
        this.excludedCollections.remove(collection);
    }
}
