/*
 * Builds SQL for one project that merges duplicate segments. Under each sample, a child segment
 * whose reference ends in whitespace is matched to the sample's segment with the trimmed name.
 * When a match exists, the generated statements move the children to it, then delete the
 * whitespace segment's attributes and its row. Segments with no match are only reported. The SQL
 * is written to a file and is not run here.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class FindSamplesWithExtraSegmentsForCustomReads {

	public static void main(String[] args) throws IOException {
		ProjectDbAuthorizer auth = 
				new DefaultProjectDbAuthorizer.Builder("giv")
				.build();
		Session session = new ElviraGLKSessionBuilder(auth).build();
		// This needs at least one character before trailing whitespace: "HA " and "  " match, but
		// "HA" and a single space do not.
		Pattern invalidPattern = Pattern.compile("^.+\\s+$");
		
		GLKHelper helper = new HibernateGLKHelper(session);
		ExtentType segmentType = helper.getExtentType(ExtentTypeName.SEGMENT);
		List<Extent> samples = helper.getExtents(ExtentTypeName.SAMPLE);
		FileOutputStream out = new FileOutputStream("/usr/local/scratch/someuser/ELVIRA-115.oneSample.sql");
		try{


			StringBuilder sqlBuilder = new StringBuilder();		
			for(Extent sample : samples){
				//segments whose names end in whitespace
				List<Extent> extraSegments = new ArrayList<Extent>();
				// Segments are gathered in a first pass so that the lookups and SQL generation
				// below run over a separate list.
				for(Extent segment : sample.getChildren()){
					if(invalidPattern.matcher(segment.getReference()).matches()){
						extraSegments.add(segment);
					}
				}
				for(Extent extraSegment : extraSegments){
					// The lookup takes only this sample's segment with the trimmed name.
					Extent intendedSegment = sample.getChild( segmentType, extraSegment.getReference().trim());
					if(intendedSegment !=null){
						System.out.printf("'%s' => '%s'%n", extraSegment, intendedSegment);
						// The children are copied into a list first, and all updates are emitted
						// before the deletes, so no child row is left pointing at the deleted
						// segment.
						List<Extent> childrenToMove = new ArrayList<Extent>(extraSegment.getChildren());
						for(Extent childToMove : childrenToMove){
							sqlBuilder.append(String.format("update Extent set parent_id= %s where Extent_id= %s%n", 
									intendedSegment.getId(), childToMove.getId()));
						}
						//delete from ExtentAttribute where Extent_id=xxxxx
						sqlBuilder.append(String.format("delete from ExtentAttribute where Extent_id= %s%n", extraSegment.getId()));
						//delete from Extent where Extent_id=
						sqlBuilder.append(String.format("delete from Extent where Extent_id= %s%n", extraSegment.getId()));
					}else{
						System.err.println("could not find intended segment for " + extraSegment);
					}
				}
			}
			// All statements are buffered and written once, using the platform default charset;
			// the session is closed in finally even if writing fails.
			out.write(sqlBuilder.toString().getBytes());
			out.close();

		}finally{
			session.close();
		}

	}

}
