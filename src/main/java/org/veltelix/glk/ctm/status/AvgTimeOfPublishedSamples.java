/*
 * A command-line report of how long samples took to go from their last assembly, Initial Manual
 * Edit or Edit-named status to their latest Validation entry. It parses options and opens one
 * Hibernate session shared by the CTM and GLK helpers. It then keeps each reference's newest
 * Validation history record and filters those references by funding source, subtype, host, hold
 * history and start and end date windows. The surviving durations are split by whether the
 * reference had any tasks. For each group it prints the count, the percentage, min, average,
 * median and max hours, and task-count statistics for the group that had tasks.
 */
package org.veltelix.glk.ctm.status;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceHistory;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.ctm.Task;
import org.veltelix.glk.ctm.status.reporter.published.FluHost;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.FundingHelper;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.util.MathUtil;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISODateTimeFormat;

public class AvgTimeOfPublishedSamples {

	/**
	 * Option parsing errors are caught only as ParseException, printed, and then the program ends
	 * without a report.
	 */
	public static void main(String[] args) throws FileNotFoundException {
		  Options options = new Options();

		 ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options,true);
	        options.addOption(new CommandLineOptionBuilder("start_after", 
	        		"only count samples that start after the given date")
	                                   .build());
	        options.addOption(new CommandLineOptionBuilder("start_before", 
        		"only count samples that start before the given date")
                .build());
	        options.addOption(new CommandLineOptionBuilder("end_after", 
        		"only count samples that end after the given date")
                .build());
	        options.addOption(new CommandLineOptionBuilder("end_before", 
        		"only count samples that end before the given date")
                .build());
	        options.addOption(new CommandLineOptionBuilder("host", 
                "only count samples that are of the given host type")
                .build());
	        options.addOption(new CommandLineOptionBuilder("subType", 
                    "only count samples that are of the given sub type")
                    .build());
	        // This is a flag option, so only its presence is read, through hasOption.
	        options.addOption(new CommandLineOptionBuilder("countHolds", 
                    "count any sample that was put on hold (skipped by default)")
	        		.isFlag(true)
                    .build());
	     
	        // The funding option added here is read back below under the short name 'f'.
	        FundingHelper.addFundingOptionToCommandLine(options);
		    try {
		        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
		        
		        
		        
		        ProjectDbAuthorizer auth =ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
		        // A date left null disables its bound, because every check below tests for null
		        // first.
		        DateTime startAfterDate=null, endAfterDate=null, endBeforeDate=null, startBeforeDate=null;
		        if(commandLine.hasOption("start_after")){
		        	startAfterDate = ElviraUtil.parseDate(commandLine.getOptionValue("start_after"));
		        }
		        if(commandLine.hasOption("end_before")){
		        	endBeforeDate = ElviraUtil.parseDate(commandLine.getOptionValue("end_before"));
		        }
		        if(commandLine.hasOption("end_after")){
		        	endAfterDate = ElviraUtil.parseDate(commandLine.getOptionValue("end_after"));
		        }
		        if(commandLine.hasOption("start_before")){
		        	startBeforeDate = ElviraUtil.parseDate(commandLine.getOptionValue("start_before"));
		        }
		        
		        // A null host means the host filter is skipped for every sample.
		        FluHost host = commandLine.hasOption("host") ? FluHost.getHostFor(commandLine.getOptionValue("host")) : null;
		        String subType = commandLine.hasOption("subType") ? commandLine.getOptionValue("subType") : null;
		        final Set<FundingHelper.FundingSource> FUNDING;
		        if(commandLine.hasOption('f')){
		        	FUNDING = FundingHelper.parseFundingSource(commandLine.getOptionValue('f'));
		        }else{
		        	// If no funding option is given, only the GSC source is counted.
		        	FUNDING = EnumSet.of(FundingHelper.FundingSource.GSC);
		        }
		        boolean countHolds = commandLine.hasOption("countHolds");
		        
		       // One session backs both helpers, so both see the same data. It is closed only at
		       // the end of the normal path.
		       Session session =new CTMElviraGLKSessionBuilder(auth).build();
		       CTMHelper ctmHelper = new HibernateCTMHelper(session);
		       GLKHelper glkHelper = new HibernateGLKHelper(session);
		       FundingHelper fundingHelper = new FundingHelper(FUNDING, glkHelper);
		       ExtentAttributeType hostType = glkHelper.getExtentAttributeType("host");
		       ExtentAttributeType subTypeExtentAttribute = glkHelper.getExtentAttributeType("subtype");
		       
		       // The end of each measured interval is the time a reference entered the Validation
		       // status held here.
		       ReferenceStatus readyToBeSubmitted = ctmHelper.getReferenceStatus("Validation");
		       ReferenceStatus assembly = ctmHelper.getReferenceStatus("Assembly");
		       ReferenceStatus IME= ctmHelper.getReferenceStatus("Initial Manual Edit");
		       
		       // Only the newest Validation entry per reference is kept. Because the test uses a
		       // strict after, two entries with the same time keep whichever came first. For
		       // example, entries at 09:00, 12:00 and 12:00 leave the first 12:00 record.
		       Map<Reference, ReferenceHistory> latestHistoryMap = new HashMap<Reference, ReferenceHistory>();
		       for(ReferenceHistory referenceHistory : ctmHelper.getReferenceHistoriesBy(readyToBeSubmitted)){
		    	   Reference ref = referenceHistory.getReference();
		    	   if(latestHistoryMap.containsKey(ref)){
		    		   ReferenceHistory oldHistory = latestHistoryMap.get(ref);
		    		   if(referenceHistory.getDate().after(oldHistory.getDate())){
		    			   latestHistoryMap.put(ref, referenceHistory);
		    		   }
		    	   }else{
		    		   latestHistoryMap.put(ref, referenceHistory);
		    	   }
		       }
		       Map<Reference,Long> noTasksMap = new HashMap<Reference, Long>(), 
		    		   				hadTasksMap = new HashMap<Reference, Long>(); 
		       Map<Reference, Integer> numTasksMap = new HashMap<Reference, Integer>();
		       for(Map.Entry<Reference, ReferenceHistory> entry : latestHistoryMap.entrySet()){
		    	   
		    	   Extent extent = glkHelper.getExtent(entry.getKey().getExtentId());
		    	  // The funding and subtype filters come first. The subtype is compared with
		    	  // subType.equals, so the extent's value must match the option exactly.
		    	  if( fundingHelper.passesFilterForFundingSource(extent) &&
		    		   (subType==null || subType.equals(extent.getAttribute(subTypeExtentAttribute).getValue()))
		    		   ){
		    		  if(host !=null){
			    		  FluHost currentHost =FluHost.getHostFor( extent.getAttribute(hostType).getValue());
			    		  if(currentHost !=host){
			    			  continue;
			    		  }
			    	  }
			    	  // The finish time is the millisecond timestamp of the newest Validation
			    	  // entry.
			    	  long finished = entry.getValue().getDate().getTime();
			    	  DateTime finishedTime = new DateTime(finished);
			    	  
			    	  // The end window is inclusive: a finish time exactly equal to end_after or
			    	  // end_before passes.
			    	  if(endAfterDate !=null && finishedTime.isBefore(endAfterDate)){
			    		  continue;
			    	  }
			    	  if(endBeforeDate !=null && finishedTime.isAfter(endBeforeDate)){
			    		  System.out.println("end before " + endBeforeDate +" is after " + new DateTime(finished) );
			    		  continue;
			    	  }
			    	  // A start of 0 marks that no start status has been found yet.
			    	  long start=0;
			    	  List<ReferenceHistory> history = entry.getKey().getAllHistory();
			    	  // Without countHolds, any single history entry in the HOLD bin excludes the
			    	  // sample. The loop keeps scanning after a match, but the result is the same.
			    	  if(!countHolds){
			    		 //only count samples that never were put on hold
			    		 boolean shouldSkip =false;
			    		 for(ReferenceHistory h : history){
			    			 if(FluStatusBin.HOLD== FluStatusBin.getStatusBinFor(h.getStatus().getName()) ){
			    				 shouldSkip = true;
			    			 }
			    		 }
			    		 if(shouldSkip){
			    			 System.out.println("skipping sample " + entry.getKey() +" because has been in hold");
			    			 continue;
			    		 }
			    	  }
			    	  Reference ref = entry.getKey();
			    	  List<Task> tasks = ref.getAllTasks();
			    	  boolean hadTasksMade = !tasks.isEmpty();
	    		  	  // The scan runs from the last element of getAllHistory backwards, so the
	    		  	  // matching status nearest the end of that list supplies the start time.
	    		  	  ReverseListIterator<ReferenceHistory> revIterator = new ReverseListIterator<ReferenceHistory>(history);
	    		  	  while(revIterator.hasNext()){
			         	 ReferenceHistory historyRecord= revIterator.next();
			         	 // A record matches when its status equals the Assembly or Initial Manual
			         	 // Edit status, or when its name begins with "Edit".
			         	 if(historyRecord.getStatus().equals(assembly) ||
			         			 historyRecord.getStatus().equals(IME) ||
			         			historyRecord.getStatus().getName().startsWith("Edit") ){
			         		 //search from the end of the history for an assembly or edit status
			         		 start = historyRecord.getDate().getTime();
			         		 break;
			         	 }
			          }
	    		  	  // When no record matches, the sample is reported and left out of both
	    		  	  // groups, so it is not counted in the totals.
	    		  	  if(start==0){
	    		  		  //skip
	    		  		  System.out.println("skipping sample "+ ref);
	    		  	  }else{
				    	  DateTime startTime = new DateTime(start);
				    	  // The start window is inclusive in the same way as the end window.
				    	  if((startAfterDate !=null && startTime.isBefore(startAfterDate)) ||
				    			  (startBeforeDate !=null && startTime.isAfter(startBeforeDate))
				    			  ){
				    		  continue;
				    	  }
				    	  // The period is in milliseconds. For example, a start at 10:00 and a
				    	  // finish at 14:00 the next day give 100,800,000 ms, which is 28 hours.
				    	  long period = finished - start;
			    		  // numTasksMap is filled only alongside hadTasksMap, so the task-count
			    		  // statistics cover exactly the samples that needed tasks.
			    		  if(hadTasksMade){
				    		 hadTasksMap.put(ref, period);
				    		 numTasksMap.put(ref, tasks.size());
				    	  }else{
				    		  noTasksMap.put(ref, period);
				    	  }
	    		  	  }
			    		  
		    	  }
		    	   
		       }
		       
		       // The total counts only samples that passed every filter and had a start status.
		       int totalNumberOfSamples = noTasksMap.size() + hadTasksMap.size();
		       // Only the start_after and end_before bounds appear in the header, printed in the
		       // compact yyyyMMdd form.
		       System.out.printf("# of samples%s%s = %d%n",
		    		   startAfterDate == null ? "" : " from " + ISODateTimeFormat.basicDate().print(startAfterDate),
			    		endBeforeDate ==null ? "" : " until "+ISODateTimeFormat.basicDate().print(endBeforeDate),
		    			   totalNumberOfSamples);
		       
		       // The empty check keeps the min, average, median and max calls from running on an
		       // empty collection.
		       if(noTasksMap.isEmpty()){
		    	   System.out.println("# of samples that did not need Closure Tasks= 0=t 0%");
		       }else{
		    	   System.out.printf("# of samples that did not need Closure Tasks= %d\t (%.2f %%)%n",
			    			 noTasksMap.size(),
			    			 (float) noTasksMap.size()/totalNumberOfSamples *100);
		    	   // A Period built from milliseconds with the standard type fills only the time
		    	   // fields, so getHours gives the total whole hours and drops leftover minutes.
		    	   // For example, 100,800,000 ms prints 28, and 90 minutes prints 1.
		    	   System.out.printf("\t min time = %d hours%n", new Period(MathUtil.minOf(noTasksMap.values()).longValue()).getHours());
			       System.out.printf("\t avg time = %d hours%n", new Period(MathUtil.averageOf(noTasksMap.values()).longValue()).getHours());
			       System.out.printf("\t median time =%d hours%n", new Period(MathUtil.medianOf(noTasksMap.values()).longValue()).getHours());
			       System.out.printf("\t max time = %d hours%n", new Period(MathUtil.maxOf(noTasksMap.values()).longValue()).getHours());
		       }
		       
		       if(hadTasksMap.isEmpty()){
		    	   System.out.println("# of samples that needed Closure Tasks= 0\t 0%");
		       }else{
		       System.out.printf("# of samples that needed Closure Tasks= %d\t (%.2f %%)%n",
		    			hadTasksMap.size(),
		    			(float) hadTasksMap.size()/totalNumberOfSamples *100);
		       System.out.printf("\t min time = %d hours%n", new Period(MathUtil.minOf(hadTasksMap.values()).longValue()).getHours());
		       System.out.printf("\t avg time = %d hours%n", new Period(MathUtil.averageOf(hadTasksMap.values()).longValue()).getHours());
		       System.out.printf("\t median time =%d hours%n", new Period(MathUtil.medianOf(hadTasksMap.values()).longValue()).getHours());
		       System.out.printf("\t max time = %d hours%n", new Period(MathUtil.maxOf(hadTasksMap.values()).longValue()).getHours());
		       
		       // These statistics read numTasksMap, which holds each sample's count of tasks
		       // rather than its durations.
		       System.out.printf("\t min # of tasks= %d%n", MathUtil.minOf(numTasksMap.values()));
		       System.out.printf("\t avg # of tasks= %.2f%n", MathUtil.averageOf(numTasksMap.values()));
		       System.out.printf("\t median # of tasks= %d%n", MathUtil.medianOf(numTasksMap.values()));
		       System.out.printf("\t max # of tasks= %d%n", MathUtil.maxOf(numTasksMap.values()));
		       }
		       
		       // This line is reached only when no exception was thrown earlier.
		       session.close();
		       
		        } catch (ParseException e) {
		            e.printStackTrace();
		        }
	}
	/**
	 * An iterator that walks a list from its last index down to 0 and reads each element through
	 * get. Its remove method does nothing.
	 */
	private static class ReverseListIterator<T> implements Iterator<T>{

		 private final List<T> delegate;
		private int currentIndex;
		
		public ReverseListIterator(List<T> delegate){
			this.delegate = delegate;
			// For an empty list the index starts at -1, so hasNext is false from the start.
			this.currentIndex = delegate.size()-1;
		}
		@Override
		public boolean hasNext() {
			return currentIndex >=0;
		}

		@Override
		public T next() {
			// The element is read before the index is decremented, so the first call returns the
			// last element.
			T next = delegate.get(currentIndex);
			currentIndex--;
			return next;
		}

		@Override
		public void remove() {
			
			
		}
		
	}
}
