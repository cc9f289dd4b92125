/*
 * Builds a small extent tree in catalog giv through one session and commits it. It then opens a
 * second session from the same builder to check lookup by attribute value, inheritance of an
 * attribute from ancestors, and the funding filter that rests on it. The tree is root, then FLU
 * with GSC set to 1, then lot1, then sample 1234 tagged BN-1, with OTHER and its sample 5678,
 * tagged BN-2, beside FLU.
 */
package org.veltelix.glk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.GLKSessionBuilder;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.FundingHelper.FundingSource;

/**
 * Runs the helper's queries on a fresh stand-in database opened through the GLK session builder.
 */
public class HibernateGLKHelperTest
{
    @Rule
    public GlkTestData folder = new GlkTestData();

    @Test
    public void extentFoundByAttributeValueInheritsItsAncestorsAttributes()
    {
        GLKSessionBuilder builder = new ElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build());
        Session session = builder.build();
        HibernateGLKHelper helper = new HibernateGLKHelper(session);
        ExtentAttributeType gsc = helper.getExtentAttributeType("GSC");
        ExtentAttributeType blindedNumber = helper.getExtentAttributeType("blinded_number");
        Transaction transaction = session.beginTransaction();
        Extent root = Extent.createRootExtent(helper.getExtentType(ExtentTypeName.GENOME), "root");
        Extent funded = root.addChild(helper.getExtentType(ExtentTypeName.COLLECTION), "FLU");
        funded.setAttribute(gsc, "1");
        funded.addChild(helper.getExtentType(ExtentTypeName.LOT), "lot1")
              .addChild(helper.getExtentType(ExtentTypeName.SAMPLE), "1234")
              .setAttribute(blindedNumber, "BN-1");
        root.addChild(helper.getExtentType(ExtentTypeName.COLLECTION), "OTHER")
            .addChild(helper.getExtentType(ExtentTypeName.SAMPLE), "5678")
            .setAttribute(blindedNumber, "BN-2");
        // Only the root is saved; the later lookups of 1234 and 5678 depend on its children being
        // stored along with it.
        session.save(root);
        transaction.commit();
        helper.close();

        // A new session from the same builder reads the committed data rather than the objects the
        // first session still held.
        helper = new HibernateGLKHelper(builder.build());
        try
        {
            // The attribute type is fetched again so it belongs to the open session, not the
            // closed one.
            gsc = helper.getExtentAttributeType("GSC");
            List<Extent> found = helper.getExtents(helper.getExtentAttributeType("blinded_number"), "BN-1");
            assertEquals(1, found.size());
            Extent sample = found.get(0);
            assertEquals("1234", sample.getReference());
            // 1234 has no GSC of its own; the value 1 is found on FLU, two levels up past lot1.
            assertEquals("1", helper.getInheritedAttribute(sample, gsc).getValue());
            Extent other = helper.getExtent(ExtentTypeName.SAMPLE, "5678");
            // Neither OTHER nor root carries GSC, so 5678 inherits nothing.
            assertFalse(helper.inheritsAttribute(other, gsc));

            FundingHelper funding = new FundingHelper(EnumSet.of(FundingSource.GSC), helper);
            assertTrue(funding.passesFilterForFundingSource(sample));
            assertFalse(funding.passesFilterForFundingSource(other));
            // 5678, which inherits no GSC, is reported as UNSPECIFIED_FUNDING_SOURCE rather than
            // as an empty set.
            assertEquals(EnumSet.of(FundingSource.UNSPECIFIED_FUNDING_SOURCE), funding.getFundingSources(other));
        }
        finally
        {
            helper.close();
        }
    }
}
