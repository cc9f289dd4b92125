/*
 * Checks the wells of plate T59 in one project using an admin authorizer, and reports problems to
 * standard error. A well without a cloning system, or whose cloning system has no trim sequences,
 * is reported and skipped. Otherwise, each trim sequence that lacks the seq_code attribute is
 * reported with its direction and name. Nothing is written back.
 */
import java.util.Set;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class FindTrimSequencesWithMissingData {

	public static void main(String[] args) {
		ProjectDbAuthorizer auth = 

				new DefaultProjectDbAuthorizer.Builder("giv2")
		.authorizer(ElviraUtil.GLK_ADMIN)
		.build();
		
		Session session = new ElviraGLKSessionBuilder(auth).build();
		
		GLKHelper helper = new HibernateGLKHelper(session);
		Plate plate = helper.getPlate("T59");
		
		// The attribute type is resolved once and reused for every trim sequence's hasAttribute
		// check.
		TrimSequenceAttributeType seqCodeType = helper.getTrimSequenceAttributeType("seq_code");
		for(Well well : plate.getWells()){
			CloningSystem cs = well.getCloningSystem();
			if(cs ==null){
				System.err.println("well is missing its cloning system " + well.getName());
				continue;
			}
			Set<TrimSequence> trimSeqs = cs.getTrimSequences();
			if(trimSeqs.isEmpty()){
				System.err.println("well has empty trimseqs " + well.getName());
				continue;
			}
			for(TrimSequence trimSeq : trimSeqs){
				
				// The name and direction are read only to label the error line.
				String name = trimSeq.getName();
				
				SequenceDirection dir = trimSeq.getDirection();
				if( !trimSeq.hasAttribute(seqCodeType)){
					System.err.printf("well %s dir %s missing seq_code (%s)%n", well.getName(), dir, name);
				}
			}
		}
		
		session.close();
	}

}
