package org.veltelix.glk.helpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the raw lists that Hibernate queries return into typed collections.
 */
public final class HelperUtil
{
    private HelperUtil()
    {
    }

    /**
     * Hibernate lists are raw, so passing one is an unchecked conversion and the caller picks T.
     */
    public static <T> Set<T> convertListIntoGenericSet(List<T> raw)
    {
        return new HashSet<T>(raw);
    }

    public static <T> List<T> convertListIntoGenericList(List<T> raw)
    {
        return new ArrayList<T>(raw);
    }
}
