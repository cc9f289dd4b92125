/*
 * Generates SQL for one project that repairs segments whose reference ends in whitespace. If the
 * sample already has a segment with the trimmed name, the statements move the children to it and
 * then delete the whitespace segment's attributes and row. Otherwise, the segment's ref_id is
 * updated to the trimmed name. Per-sample and total rename and move counts are printed, and all
 * SQL is written to a file named after the project once the session is closed. The database itself
 * is not modified here.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import org.veltelix.jillion.core.io.IOUtil;

public class FixSegmentsWithWhitespace {

	public static void main(String[] args) throws IOException {
		ProjectDbAuthorizer auth = 
				new DefaultProjectDbAuthorizer.Builder("barda")
					
				.build();
		System.out.println(auth.getProject());
		// For project "barda", this produces barda.sql in the fixed output directory.
		File outputFile = new File(String.format("/usr/local/scratch/someuser/fixWhiteSpaceSegments/%s.sql", auth.getProject()));
		// The parent directories are created first so that opening the output stream does not fail
		// on a missing directory.
		IOUtil.mkdirs(outputFile.getParentFile());
		FileOutputStream out = new FileOutputStream(outputFile);
		Session session = new ElviraGLKSessionBuilder(auth).build();
		Pattern invalidPattern = Pattern.compile("^.+\\s+$");
		
		GLKHelper helper = new HibernateGLKHelper(session);
		ExtentType segmentType = helper.getExtentType(ExtentTypeName.SEGMENT);
		List<Extent> samples = helper.getExtents(ExtentTypeName.SAMPLE);
		int numAffectedSamples=0;
		int totalNumberOfSegmentsToBeRenamed=0;
		int totalNumberOfSegmentsToBeMoved=0;
		StringBuilder sqlBuilder = new StringBuilder();		
		for(Extent sample : samples){

			int numberOfSegmentsToBeRenamed=0;
			int numberOfSegmentsToBeMoved=0;
			
			for(Extent segment : sample.getChildren()){
				String actualSegmentName = segment.getReference();
				// A name such as "PB2 " matches; the trimmed name "PB2" decides between the move
				// case and the rename case.
				if(invalidPattern.matcher(actualSegmentName).matches()){
					//trim the actual name
					String expectedSegmentName = actualSegmentName.trim();
					// When this sample has a segment with the trimmed name, its children are moved
					// there first, and then the whitespace segment's attributes and row are deleted.
					Extent intendedSegment = sample.getChild( segmentType, expectedSegmentName);
					if(intendedSegment !=null){
						// Children are reparented before the two delete statements, so none of
						// them refers to the removed segment.
						numberOfSegmentsToBeMoved++;
						//move all children of the invalid segment to the existing segment
						for(Extent childToMove : segment.getChildren()){
							sqlBuilder.append(String.format("update Extent set parent_id= %s where Extent_id= %s%n", 
									intendedSegment.getId(), childToMove.getId()));
						}
						//delete invalid segment
						//delete from ExtentAttribute where Extent_id=xxxxx
						sqlBuilder.append(String.format("delete from ExtentAttribute where Extent_id= %s%n", segment.getId()));
						
						//delete from Extent where Extent_id=
						sqlBuilder.append(String.format("delete from Extent where Extent_id= %s%n", segment.getId()));
					}else{
						numberOfSegmentsToBeRenamed++;
						// Single quotes are doubled for the SQL literal, so "A'B " becomes 'A''B'.
						sqlBuilder.append(String.format("update Extent set ref_id= '%s' where Extent_id= %s%n", segment.getReference().trim().replace("'", "''"), segment.getId()));
					}
				}
			}
			
			// Only samples with at least one rename or move are counted toward the totals and
			// printed.
			if(numberOfSegmentsToBeRenamed>0 || numberOfSegmentsToBeMoved >0){
				numAffectedSamples++;
				totalNumberOfSegmentsToBeRenamed+=numberOfSegmentsToBeRenamed;
				totalNumberOfSegmentsToBeMoved+=numberOfSegmentsToBeMoved;
				System.out.printf("%s : rename : %d : move : %d%n",sample, numberOfSegmentsToBeRenamed, numberOfSegmentsToBeMoved);
			}
		}
		session.close();
		System.out.println("total num samples affected :"  +numAffectedSamples);
		System.out.println("total num segments to rename  :"  +totalNumberOfSegmentsToBeRenamed);
		System.out.println("total num segments to move  :"  +totalNumberOfSegmentsToBeMoved);
		// The whole SQL text is written in one call with the default charset, after the session
		// has been closed.
		out.write(sqlBuilder.toString().getBytes());
		out.close();
	}

}
