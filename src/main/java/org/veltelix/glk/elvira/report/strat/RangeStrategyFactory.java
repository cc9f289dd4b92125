/*
 * Hands out one shared strategy instance per Type from an EnumMap that is filled once when the
 * class loads. All five types have an entry, and a null type returns null.
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.EnumMap;
import java.util.Map;

public class RangeStrategyFactory {

    public static enum Type{
        LARGEST,
        AVERAGE,
        MEDIAN,
        MERGED,
        PERCENTILE_95
    }

    private static final Map<Type, RangeStrategy> MAP = new EnumMap<Type, RangeStrategy>(Type.class);

    static {
        MAP.put(Type.LARGEST, new LargestSizeRangeStrategy());
        MAP.put(Type.AVERAGE, new AvgRangeStrategy());
        MAP.put(Type.MEDIAN, new MedianRangeStrategy());
        MAP.put(Type.MERGED, new MergedRangeStrategy());
        MAP.put(Type.PERCENTILE_95, new PercentRangeStrategy(.95));
    }

    public static RangeStrategy getRangeStrategy(Type type){
        return MAP.get(type);
    }
}
