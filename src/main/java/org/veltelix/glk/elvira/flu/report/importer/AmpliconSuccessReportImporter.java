/*
 * Contract for any source that produces amplicon success reports and may fail with
 * ImportException.
 */
package org.veltelix.glk.elvira.flu.report.importer;

import java.util.Collection;

import org.veltelix.glk.elvira.report.AmpliconSuccessReport;

public interface AmpliconSuccessReportImporter {

    public Collection<AmpliconSuccessReport> importAmpliconSuccesses() throws ImportException;
    
}
