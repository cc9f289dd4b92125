package org.veltelix.glk.elvira;

import org.veltelix.jillion.core.qual.trim.LucyQualityTrimmerBuilder;
import org.veltelix.jillion.core.qual.trim.QualityTrimmer;

/**
 * Shared, preconfigured Lucy quality trimmers. The BAC variants add an edge error limit on top of
 * their trim windows.
 */
public final class JcviLucyTrimmers {

    private JcviLucyTrimmers(){
        //holder class for static constants
    }

    public static final QualityTrimmer JTRACE_NON_BAC_3100 = new LucyQualityTrimmerBuilder(10)
            .addTrimWindow(50, (float).03)
            .addTrimWindow(10, (float).07)
            .build();

    public static final QualityTrimmer JTRACE_BAC_3100 = new LucyQualityTrimmerBuilder(10)
            .maxErrorAtEdges((float).9)
            .addTrimWindow(50, (float).07)
            .addTrimWindow(10, (float).1)
            .build();

    public static final QualityTrimmer JTRACE_NON_BAC_3700 = new LucyQualityTrimmerBuilder(10)
    .addTrimWindow(50, (float).03)
    .addTrimWindow(10, (float).055)
    .build();
    public static final QualityTrimmer JTRACE_BAC_3700 = new LucyQualityTrimmerBuilder(10)
    .maxErrorAtEdges((float).9)
    .addTrimWindow(50, (float).07)
    .addTrimWindow(10, (float).1)
    .build();

    /**
     * The 3730 trimmers are the very same instances as the 3700 ones, so retuning either setting
     * retunes both.
     */
    public static final QualityTrimmer JTRACE_NON_BAC_3730 = JTRACE_NON_BAC_3700;
    public static final QualityTrimmer JTRACE_BAC_3730 = JTRACE_BAC_3700;



    /**
     * This trimmer is built with different builder values from the JTRACE trimmers.
     */
    public static final QualityTrimmer ELVIRA = new LucyQualityTrimmerBuilder(30)
                                        .addTrimWindow(30, (float).1)
                                        .addTrimWindow(10, (float).35)
                                        .build();


}
