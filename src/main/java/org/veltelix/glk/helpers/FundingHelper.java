/*
 * Decides which funding sources apply to an extent and whether the extent passes a source filter.
 * Static helpers add an -f command-line option and parse its comma-separated value into sources.
 * The constructor resolves each source's attribute type once. getFundingSources then walks the
 * extent's ancestors through GLKHelper for each resolved type, and passesFilterForFundingSource
 * checks that result against the chosen sources.
 */
package org.veltelix.glk.helpers;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentAttributeTypeNames;

/**
 * Tells which sources fund an extent. An extent is funded by a source when it or one of its
 * ancestors has that source's attribute ("GSC", "CEIRS"); with none, its source is
 * {@link FundingSource#UNSPECIFIED_FUNDING_SOURCE}.
 */
public class FundingHelper
{
    public enum FundingSource
    {
        GSC(ExtentAttributeTypeNames.GSC),
        CEIRS(ExtentAttributeTypeNames.CEIRS),
        /**
         * Has no attribute, so it is never looked up and only appears as the fallback when no
         * other source applies.
         */
        UNSPECIFIED_FUNDING_SOURCE(null);

        private final String attributeName;

        private FundingSource(String attributeName)
        {
            this.attributeName = attributeName;
        }
    }

    public static void addFundingOptionToCommandLine(Options options)
    {
        // The option takes one argument. The help text lists every source through the EnumSet's
        // toString, giving [GSC, CEIRS, UNSPECIFIED_FUNDING_SOURCE].
        options.addOption(new Option("f", true,
                "comma separated list of funding sources to count; one or more of "
                + EnumSet.allOf(FundingSource.class) + " (default GSC)"));
    }

    /**
     * @param fundingSources comma separated names, e.g. "GSC,CEIRS"; case is ignored.
     * @throws IllegalArgumentException for an unknown name.
     */
    public static Set<FundingSource> parseFundingSource(String fundingSources)
    {
        Set<FundingSource> result = EnumSet.noneOf(FundingSource.class);
        for (String name : fundingSources.split(","))
        {
            // Each name is trimmed and upper-cased, so " gsc, Ceirs" gives {GSC, CEIRS} and
            // repeats collapse. An empty item, as in "GSC,,CEIRS", makes valueOf throw.
            result.add(FundingSource.valueOf(name.trim().toUpperCase()));
        }
        return result;
    }

    private final Set<FundingSource> validSources;
    private final GLKHelper helper;
    /**
     * Holds only the sources whose attribute type exists in the database; the EnumMap keeps
     * declaration order.
     */
    private final Map<FundingSource, ExtentAttributeType> attributeTypes = new EnumMap<FundingSource, ExtentAttributeType>(FundingSource.class);

    /**
     * @param validSources the sources that pass the filter; null lets every extent pass.
     */
    public FundingHelper(Set<FundingSource> validSources, GLKHelper helper)
    {
        this.validSources = validSources;
        this.helper = helper;
        for (FundingSource source : FundingSource.values())
        {
            if (source.attributeName != null)
            {
                ExtentAttributeType type = helper.getExtentAttributeType(source.attributeName);
                // A source whose type is missing is never reported for any extent.
                if (type != null)
                {
                    attributeTypes.put(source, type);
                }
            }
        }
    }

    public EnumSet<FundingSource> getFundingSources(Extent extent)
    {
        EnumSet<FundingSource> sources = EnumSet.noneOf(FundingSource.class);
        // One ancestor walk per resolved source.
        for (Map.Entry<FundingSource, ExtentAttributeType> entry : attributeTypes.entrySet())
        {
            if (helper.inheritsAttribute(extent, entry.getValue()))
            {
                sources.add(entry.getKey());
            }
        }
        // Fallback, so the result is never empty and a filter can still select extents that have
        // no source.
        if (sources.isEmpty())
        {
            sources.add(FundingSource.UNSPECIFIED_FUNDING_SOURCE);
        }
        return sources;
    }

    public boolean passesFilterForFundingSource(Extent extent)
    {
        if (validSources == null)
        {
            return true;
        }
        // One match is enough. With valid sources {GSC}, an extent funded by both CEIRS and GSC
        // passes. An extent with no source gets {UNSPECIFIED_FUNDING_SOURCE} and fails. An empty
        // valid set rejects every extent.
        for (FundingSource source : getFundingSources(extent))
        {
            if (validSources.contains(source))
            {
                return true;
            }
        }
        return false;
    }
}
