/*
 * Turns a report of sequence reads into a report of per-amplicon success counts with the same
 * description. Reads whose extent is an amplicon are grouped by the amplicon's description, and
 * each group gets one AmpliconSuccess. Every read then adds one success or failure to that group's
 * forward or reverse counter. Groups keep the order in which their names first appear in the read
 * set.
 */
package org.veltelix.glk.elvira.report;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.veltelix.glk.Extent;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.AmpliconExtent;

public class AmpliconSuccessReport extends AbstractReport<AmpliconSuccess> {

		public static AmpliconSuccessReport buildReportFromSequenceReads(SequenceReadReport seqReadReport){
			return new AmpliconSuccessReport(buildAmpliconSuccessesFrom(seqReadReport.getEntries()),seqReadReport.getDescription());
		}
		

		private static Set<AmpliconSuccess> buildAmpliconSuccessesFrom(Set<SequenceRead> reads) {
			// Keyed by amplicon description, so extents sharing a name merge into one entry; the
			// linked map keeps first-seen order.
			Map<String, AmpliconSuccess> successMap = new LinkedHashMap<String,AmpliconSuccess>();
			for(SequenceRead read : reads){
				Extent extent = read.getExtent();
				
				// Reads with any other kind of extent are skipped and count nowhere.
				if(AmpliconExtent.isAmplicon(extent) ){
					AmpliconExtent amplicon = (AmpliconExtent)  extent;
					AmpliconSuccess success = getAmpliconSuccessFromMap(successMap, amplicon);					
					incrementSuccessOrFailure(read, success);
				}								
			}
			Set<AmpliconSuccess> ampliconSuccesses = new LinkedHashSet<AmpliconSuccess>();
			ampliconSuccesses.addAll(successMap.values());
			System.out.println("success map has"+successMap.size()+"amplicons and "+successMap.values().size()+ "values");
			return ampliconSuccesses;
		}


		private static void incrementSuccessOrFailure(SequenceRead read,
				AmpliconSuccess success) {
			// A read counts as a success only when its sequence has no trash mark; any direction
			// other than FORWARD counts as reverse.
			if(SangerTrash.NONE == read.getSequence().getTrash()){
				if(read.getDirection() == SequenceDirection.FORWARD){
					success.getForwardSuccess().addSuccess();
				}
				else{
					success.getReverseSuccess().addSuccess();
				}
			}
			else{
				if(read.getDirection() == SequenceDirection.FORWARD){
					success.getForwardSuccess().addFailure();
				}
				else{
					success.getReverseSuccess().addFailure();
				}
			}
		}


		private static AmpliconSuccess getAmpliconSuccessFromMap(
				Map<String, AmpliconSuccess> successMap,
				AmpliconExtent amplicon) {
			AmpliconSuccess success = null;
			String name = amplicon.getDescription();
			if(!successMap.containsKey(name)){
					success = new AmpliconSuccess(amplicon);	
				successMap.put(name,success);
			}
			else{
				success = successMap.get(name);
				// Appends one extent per later read, duplicates included, while the coordinates
				// stay those of the first extent seen.
				success.getAmplicons().add(amplicon);
			}
			return success;
		}
		
		public AmpliconSuccessReport(){super();}
		public AmpliconSuccessReport(Set<AmpliconSuccess> entries, String description){
			super(entries, description);
		}
}
