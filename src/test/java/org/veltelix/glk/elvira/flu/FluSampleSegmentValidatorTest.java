/*
 * Builds two flu samples and their assemblies in the database, then runs FluSampleSegmentValidator
 * with a lambda pipeline that reports any assembly without a matching segment. The validator pairs
 * each assembly of a sample with that sample's segment and hands the pair to the pipeline. It
 * collects the pipeline's errors into one result whose reference is the sample. Run through
 * FluSampleValidationPipeline, a sample with no assemblies gives a valid result.
 */
package org.veltelix.glk.elvira.flu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Assembly;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.ValidationResult;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class FluSampleSegmentValidatorTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/** Sample 31001 has segment HA and assemblies HA and NA; sample 31002 has no assembly. */
	@Test
	public void gathersTheErrorsOfTheSegmentResults() throws Exception {
		// The VALUES rows are joined to Extent_Type by type name, so each row picks up its type
		// id. Segment 111 is a child of sample 101 and described as HA. Both assemblies belong to
		// sample 31001 through bac_id.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, description, ref_id, Extent_Type_id)"
				+ " SELECT v.id, v.parent, v.descr, v.ref, t.Extent_Type_id FROM Extent_Type t, (VALUES"
				+ " (101, NULL, NULL, '31001', 'SAMPLE'), (111, 101, 'HA', '31001_HA', 'SEGMENT'), (102, NULL, NULL, '31002', 'SAMPLE'))"
				+ " v(id, parent, descr, ref, type) WHERE t.type = v.type",
				"INSERT INTO assembly (asmbl_id, bac_id, com_name) VALUES (1, 31001, 'HA'), (2, 31001, 'NA')");
		Session session = new ElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build();
		HibernateGLKHelper helper = new HibernateGLKHelper(session);
		SampleExtent withoutNa = (SampleExtent) helper.getExtent(ExtentTypeName.SAMPLE, "31001");
		SampleExtent noAssembly = (SampleExtent) helper.getExtent(ExtentTypeName.SAMPLE, "31002");
		// The validator passes a null segment when no segment of the sample matches the assembly.
		// The lambda then reports "no segment" followed by the assembly's common name, which is
		// why only NA fails.
		ValidationPipeline<Assembly> segments = (segment, assembly) -> Collections.<ValidationResult<Assembly>>singletonList(
				new DefaultValidationResult<Assembly>(segment, assembly, segment == null
						? Collections.singletonList("no segment " + assembly.getCommonName()) : Collections.<String>emptyList()));
		FluSampleSegmentValidator validator = new FluSampleSegmentValidator(helper, segments);

		DefaultValidationResult<SampleExtent> result = validator.validate(withoutNa, withoutNa);
		assertEquals(Collections.singletonList("no segment NA"), result.getErrors());
		assertEquals(withoutNa, result.getReference());
		FluSampleValidationPipeline pipeline = new FluSampleValidationPipeline();
		pipeline.addValidator(validator);
		List<ValidationResult<SampleExtent>> results = pipeline.validate(noAssembly, noAssembly);
		assertTrue(results.get(0).isValid());
		session.close();
	}
}
