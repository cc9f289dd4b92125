/*
 * Passes only success events whose sequence load date falls after a fixed local date.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.Date;

import org.joda.time.LocalDate;

public class AfterDateFilter implements SuccessFilter {

    private final LocalDate date;
    
    public AfterDateFilter(LocalDate date) {
        this.date = date;
    }

    @Override
    public boolean accept(SuccessEvent successEvent) {
        Date creationDate=successEvent.getSource().getSequence().getLoadDate();
        // The comparison is strictly after, by calendar date in the default time zone, so a
        // sequence loaded on the filter date itself is rejected.
        return new LocalDate(creationDate.getTime()).isAfter(date);
    }
}
