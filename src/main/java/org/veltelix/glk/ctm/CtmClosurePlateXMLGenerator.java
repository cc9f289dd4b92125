/*
 * Writes an XML primer list for every plate in four fixed project databases to a fixed file in the
 * working directory. Each plate becomes a version element holding its number, its description as
 * strain, and one primer per well that has a cloning system and both trim sequences. The XML for a
 * plate is built in a StringBuilder and written in one piece. Plate names already written for an
 * earlier project are skipped, so the first project in the list wins.
 */
package org.veltelix.glk.ctm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class CtmClosurePlateXMLGenerator {

    @SuppressWarnings("rawtypes")
    public static void main(String[] args) throws IOException {
	Set<String> platesAlreadySeen = new HashSet<String>();
	
	// The header opens the primers root element, which is closed only after every project has been
	// processed.
	OutputStream out = new FileOutputStream("flu_ctm_primers_2010_03_22.xml");
	out.write(
			String.format("<!DOCTYPE primers SYSTEM \"flu_primers.dtd\">%n<primers>%n").getBytes()
		);
	out.flush();
	// Each project gets its own session, built from a default authorizer for that project name and
	// closed after its plates are written.
	for(String project : "giv,giv2,giv3,swiv".split(",") ){
	    System.out.println(project);
	    Session session = new CTMElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder()
	                    .project(project).build())
	            .build();

	    
	    GLKHelper helper = new HibernateGLKHelper(session);
	    TrimSequenceAttributeType regionType = helper.getTrimSequenceAttributeType("region");
	    TrimSequenceAttributeType coordinateType = helper.getTrimSequenceAttributeType("coordinate");
	    StringBuilder xml;
	    for (Plate plate :helper.getAllPlates()) {
	    	xml = new StringBuilder();
	        String plateName = plate.getName();
	        // Blank or whitespace-only plate names produce no element.
	        if(plateName.trim().equals("")){
	            continue;
	        }
	        
	        if(platesAlreadySeen.contains(plateName)){
	            //plate already written for an earlier project
	            continue;
	        }
	        platesAlreadySeen.add(plateName);
	        xml.append(
	        		String.format("<version>%n")
		        		);
	        xml.append(
	        		String.format("<number>%s</number>%n",plateName)
			        		);
	        String description = plate.getDescription();
	        xml.append(
		        		String.format("<strain>%s</strain>%n",description ==null? "unknown":description)
				        	);
                
                // Copying the wells into a TreeSet writes them in Well's natural ordering.
                for(Well well: new TreeSet<Well>(plate.getWells())){
                    
                    CloningSystem cs = well.getCloningSystem();
                    // Wells without a cloning system, or without a forward or reverse trim sequence,
                    // produce no primer.
                    if(cs ==null){
                	continue;
                    }
                    TrimSequence forward = cs.getRepresentativeTrimSequence(SequenceDirection.FORWARD);
                    TrimSequence reverse = cs.getRepresentativeTrimSequence(SequenceDirection.REVERSE);
                    if(forward ==null || reverse ==null){
                	System.out.println("null forward or reverse  for well "+well+" cloning system "+cs.getName());
                	continue;
                    }
                    // Coordinates are parsed as ints; a non-numeric value throws
                    // NumberFormatException and ends the whole run.
                    int forwardCoordinate = Integer.parseInt(forward.getAttribute(coordinateType).getValue());
                    int reverseCoordinate = Integer.parseInt(reverse.getAttribute(coordinateType).getValue());
                    String region =forward.getAttribute(regionType).getValue();
                    xml.append(
    	        		String.format("<primer>%n")
    		        		);
                    xml.append(
        	        		String.format("  <well>%s</well>%n",
        	        			well.getName())
        		        		);
                    // The name is plate, well and region, then a literal A and the coordinates:
                    // plate X, well B07, region HA, 318 and 787 give XB07HAA_318F_787R.
                    xml.append(
        	        		String.format("  <name>%s%s%sA_%dF_%dR</name>%n"
        	        			, plateName, well.getName(),region
        	        			, forwardCoordinate
        	        			, reverseCoordinate)
        		        		);
                    xml.append(
        	        		String.format("  <segment>%s</segment>%n",
        	        			region)
        		        		);
                    // Row 0 prints as A and row 1 as B; below, column 0 prints as 01 and column 11
                    // as 12.
                    xml.append(
        	        		String.format("  <row>%s</row>%n",
        	        			(char)('A'+ well.getRow()))
        		        		);
                    xml.append(
        	        		String.format("  <col>%02d</col>%n",
        	        		well.getColumn()+1)
        		        		);
                    xml.append(
        	        		String.format("  <forward>%d</forward>%n",
        	        			forwardCoordinate)
        		        		);
                    xml.append(
        	        		String.format("  <reverse>%d</reverse>%n",
        	        			reverseCoordinate)
        		        		);
                    xml.append(
        	        		String.format("</primer>%n")
        		        		);
                    
                }
                xml.append(
        		String.format("</version>%n")
        		);
                // Flushing after each plate keeps completed plates in the file while the loop
                // proceeds.
                out.write(xml.toString().getBytes());
        	out.flush();
	    }
	    session.close();
	}

	out.write("</primers>".getBytes());
	out.flush();
	out.close();
    }

}
