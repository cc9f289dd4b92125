/*
 * Reads the link between raw "host" and "normalized_host" extent attributes straight from the
 * ExtentAttribute table, using native SQL on a Hibernate session. One query pairs the two values
 * found on the same extent to give a raw-to-normalized lookup. The other finds extents that have a
 * host value but no normalized one. The DBHelpers overloads look up both attribute types by name
 * and pass their ids to the session-level methods.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.hibernate.EUIDUserType;

public class HostNormalizer {

    public static List<Extent> getUnmappedExtents(DBHelpers helper){
        ExtentAttributeType hostAttributeType = helper.getExtentAttributeType("host");
        ExtentAttributeType normalizedHostAttributeType = helper.getExtentAttributeType("normalized_host");
        return getUnmappedExtents(helper.getSession(), hostAttributeType, normalizedHostAttributeType);

    }
    public static Map<String,String> getMappingForDB(DBHelpers helper){
        ExtentAttributeType hostAttributeType = helper.getExtentAttributeType("host");
        ExtentAttributeType normalizedHostAttributeType = helper.getExtentAttributeType("normalized_host");
        return getInterAttributeTypeMapping(helper.getSession(), hostAttributeType, normalizedHostAttributeType);

    }
    /**
     * Pairs each from-value with each to-value on the same extent, grouped so each distinct pair
     * comes back once, sorted by from and then to. Later puts overwrite earlier ones, so a
     * from-value seen with "avian" and "human" maps to "human". Both values must be non-null,
     * since toString is called on each.
     */
    public static Map<String, String> getInterAttributeTypeMapping(Session session, ExtentAttributeType from, ExtentAttributeType too) {
        List<?> results= session.createSQLQuery("SELECT a.value AS fromValue, b.value AS tooValue FROM " +
                        "(select Extent_id, value from ExtentAttribute where ExtentAttributeType_id = :fromId ) a " +
                        "JOIN (select Extent_id, value from ExtentAttribute where ExtentAttributeType_id= :toId ) b " +
                        "ON a.Extent_id = b.Extent_id " +
                        "GROUP BY a.value, b.value " +
                        "ORDER BY a.value, b.value "


        )
                .addScalar("fromValue", Hibernate.STRING)
                .addScalar("tooValue", Hibernate.STRING)
                .setInteger("fromId",from.getId())
                .setInteger("toId",too.getId())
                .list();
        Map<String,String> attributeMapping = new HashMap<>();
        for(Object entry: results){
            Object[] result =(Object[]) entry;
            String fromValue = result[0].toString();
            String toValue = result[1].toString();
            attributeMapping.put(fromValue,toValue);
        }
        return attributeMapping;
    }

    /**
     * Anti-join: keeps extents that have a from-attribute but no to-attribute, then loads each
     * Extent by its EUID. There is no DISTINCT, so an extent with two from-attributes appears
     * twice.
     */
    private static List<Extent> getUnmappedExtents(Session session, ExtentAttributeType from, ExtentAttributeType too) {
        List<Extent> extents = new ArrayList<Extent>();
        for (Object id : session.createSQLQuery("SELECT a.Extent_id FROM " +
                        "(SELECT Extent_id FROM  ExtentAttribute WHERE ExtentAttributeType_id=:fromId) as a " +
                        "LEFT JOIN (SELECT Extent_id FROM  ExtentAttribute WHERE ExtentAttributeType_id=:toId) as b " +
                        "ON a.Extent_id = b.Extent_id " +
                        "WHERE b.Extent_id IS NULL;"


        )
                .addScalar("Extent_id", Hibernate.custom(EUIDUserType.class))
                .setInteger("fromId",from.getId())
                .setInteger("toId",too.getId())
                .list()) {
            extents.add((Extent) session.get(Extent.class, (EUID) id));
        }
        return extents;
    }
}
