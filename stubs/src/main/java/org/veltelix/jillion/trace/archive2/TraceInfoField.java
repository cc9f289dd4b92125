// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive2;

import java.util.Locale;

/**
 * The TRACEINFO fields a submission sets. Each constant is written as the element named by its
 * name in lower case (TRACE_END is {@code <trace_end>}).
 */
public enum TraceInfoField {
    AMPLIFICATION_FORWARD, AMPLIFICATION_REVERSE, AMPLIFICATION_SIZE, CENTER_NAME, CENTER_PROJECT,
    CHEMISTRY, CHEMISTRY_TYPE, CLIP_QUALITY_LEFT, CLIP_QUALITY_RIGHT, CLIP_VECTOR_LEFT,
    CLIP_VECTOR_RIGHT, CLONE_ID, INSERT_SIZE, INSERT_STDEV, PLATE_ID, PRIMER, PRIMER_CODE,
    PROGRAM_ID, SEQ_LIB_ID, SOURCE_TYPE, SPECIES_CODE, STRATEGY, SUBMISSION_TYPE, TEMPLATE_ID,
    TRACE_END, TRACE_FORMAT, TRACE_TYPE_CODE, WELL_ID;

    String getXmlName() {
        return name().toLowerCase(Locale.ENGLISH);
    }
}
