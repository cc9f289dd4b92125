/*
 * Reads a project's references with status "Published" and keeps those whose sample has a
 * project_id attribute equal to "37813" after trimming. A first pass counts these references and
 * finds the earliest date in the first entry of their histories. A second pass over the same set
 * counts those whose first history date falls before a cutoff, which is one year and one day after
 * the earliest date, truncated to midnight.
 */
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceHistory;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class PdmQueriesForSpiroDec2011 {
	public static void main(String[] args){
		ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder("giv3").build();
		Session s = new CTMElviraGLKSessionBuilder(auth).build();
		GLKHelper helper = new HibernateGLKHelper(s);
		ExtentAttributeType pdmType = helper.getExtentAttributeType("project_id");
		CTMHelper ctmHelper = new HibernateCTMHelper(s);
		ReferenceStatus published = ctmHelper.getReferenceStatus("Published");
		Set<Reference> publishedSamples = ctmHelper.getReferencesBy(published);
		// The earliest date starts at the current time, so any earlier history date replaces it;
		// if nothing matches, the cutoff is based on now.
		long earliestDate = System.currentTimeMillis();
		int publishedSamplesCount =0;
		for(Reference ref : publishedSamples){
			Extent sample =helper.getExtent(ref.getExtentId());
			if(sample.hasAttribute(pdmType)){
				if(sample.getAttribute(pdmType).getValue().trim().equals("37813")){
					List<ReferenceHistory> history = ref.getAllHistory();
					// Only the first element of getAllHistory is consulted for the date.
					ReferenceHistory referenceHistory =history.get(0);
					
					publishedSamplesCount++;
					long date = referenceHistory.getDate().getTime();
					if(date < earliestDate){
						earliestDate=date;								
					}
				}
			}
		}
		System.out.println("samples published as of today " + publishedSamplesCount);
		int count=0;
		// Adding a day and then truncating to midnight makes every time on the anniversary day
		// itself fall before the cutoff.
		long oneYear = new DateTime(earliestDate).plusYears(1).plusDays(1).toDateMidnight().getMillis();
		for(Reference ref : publishedSamples){
			Extent sample =helper.getExtent(ref.getExtentId());
			if(sample.hasAttribute(pdmType)){
				if(sample.getAttribute(pdmType).getValue().trim().equals("37813")){
					List<ReferenceHistory> history = ref.getAllHistory();
					ReferenceHistory referenceHistory =history.get(0);
					
					long date = referenceHistory.getDate().getTime();
					// The comparison is strict, so a date exactly at the cutoff midnight is not
					// counted.
					if(date < oneYear){
						count++;
					}					
				}
			}
		}
		// basicDate prints the cutoff as yyyyMMdd with no separators.
		System.out.println("published 1st year " + ISODateTimeFormat.basicDate().print(oneYear) + " " + count);
		
		s.close();
	}
}
