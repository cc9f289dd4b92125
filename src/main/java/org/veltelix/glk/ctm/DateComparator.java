/*
 * Orders Dateable objects by their dates: oldest first when ascending is true, and newest first
 * otherwise by negating the result.
 */
package org.veltelix.glk.ctm;

import java.util.Comparator;

public class DateComparator<T extends Dateable> implements Comparator<T> {

    private boolean ascending;

    DateComparator(boolean ascending){
        this.ascending = ascending;
    }
    @Override
    public int compare(Dateable o1, Dateable o2) {
        int ret = o1.getDate().compareTo(o2.getDate());

        if (!ascending) {
            return ret * -1;
        }
        return ret;
    }

}
