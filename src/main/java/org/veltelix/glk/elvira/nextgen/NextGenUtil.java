/*
 * Shared helpers for next-gen sample data. They parse comma-separated project, collection and
 * sample tuples from a file, either as a flat list or grouped by project. They build the directory
 * and file paths of a sample beneath a root directory, following the layout
 * project/collection/sample/mapping/consed-dir/edit_dir. They also take contig ids of the form
 * segment_start_end apart to get the segment name and the reference coordinates, and rebuild such
 * ids with shifted coordinates.
 */
package org.veltelix.glk.elvira.nextgen;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.io.IOUtil;

public final class NextGenUtil {

    private NextGenUtil(){
    	
    }
    
    /**
     * Used by every path helper that takes no root directory, and by getSampleRootDirFor when its
     * root is null.
     */
    public static final File DEFAULT_FILE_ROOT = new File("/usr/local/projects/VHTNGS/sample_data_new/"); 
    public static final String DEFAULT_CONSED_DIR = "consed_with_sanger";
    /**
     * Group 1 is the segment name, groups 2 and 3 the start and end coordinates.
     */
    private static final Pattern ACE_CONTIG_ID_PATTERN = Pattern.compile("(\\S+)_(\\d+)_(\\d+)");
    public static final File DEFAULT_SISPA_BARCODE_ROOT = new File("/usr/local/projects/VHTNGS/barcode_data");
    
    public static List<ElviraTuple> parseElviraTupleFile(File tupleFile) throws FileNotFoundException{
        Scanner scanner=null;
        List<ElviraTuple> tuples = new ArrayList<ElviraTuple>();
        try{
            scanner = new Scanner(tupleFile);
            while(scanner.hasNextLine()){
                String nextLine = scanner.nextLine();
                // Only truly empty lines are skipped; a line of spaces still goes to
                // parseElviraTupleFrom and fails there.
                if(!nextLine.isEmpty()){
                    tuples.add(parseElviraTupleFrom(nextLine));
                }
            }
            return tuples;
        }finally{
            // Runs even when a line fails to parse, so the scanner is closed on both paths.
            IOUtil.closeAndIgnoreErrors(scanner);
        }
    }
    
    public static Map<String, List<ElviraTuple>>  parseElviraTupleFileMap(File tupleFile) throws FileNotFoundException{
        final List<ElviraTuple> allTuples = parseElviraTupleFile(tupleFile);
        final Map<String, List<ElviraTuple>> map = new HashMap<String, List<ElviraTuple>>();
           // Tuples keep their file order within each project's list; the order of the projects
           // themselves follows HashMap and is unspecified.
           for(ElviraTuple tuple : allTuples){
               String project = tuple.getProject();
               if(!map.containsKey(project)){
                   map.put(project, new ArrayList<ElviraTuple>());
               }
               map.get(project).add(tuple);
           }
           // Only the map is read-only; the lists inside it are still the modifiable ArrayLists
           // built above.
           return Collections.unmodifiableMap(map);
       }

    public static ElviraTuple parseElviraTupleFrom(String elviraTuple) {
        // No trimming is done, and String.split drops trailing empty fields, so p,c,s is valid
        // while p,c, yields two fields and is rejected.
        String[] split = elviraTuple.split(",");
        if(split.length !=3){
            throw new IllegalArgumentException("invalid tuple :" + elviraTuple);
        }
        String project=split[0];
        String collection= split[1];
        String sample=split[2];
        
        return new DefaultElviraTuple(project, collection, sample);
    }
    
    /**
     * Reads the tuple back from the folder layout: sample folder, then collection as its parent,
     * then project as its grandparent. A path with fewer than two parent levels makes
     * getParentFile return null, and the call throws NullPointerException.
     */
    public static ElviraTuple parseElviraTupleFromSampleFolder(File sampleFolder){
        return new DefaultElviraTuple(
                sampleFolder.getParentFile().getParentFile().getName(),
                sampleFolder.getParentFile().getName(),
                sampleFolder.getName());
    }

    public static File getCasFileFor(ElviraTuple tuple){
    		return getCasFileFor(tuple, DEFAULT_FILE_ROOT);
    }
    
    public static File getCasFileFor(ElviraTuple tuple, File rootDir){
    	String prefix = generatePrefixFor(tuple);
    	
    	// Two levels above edit_dir is the sample's mapping folder, e.g.
    	// .../P/C/S/mapping/P_C_S_hybrid_edited_refs.cas.
    	return new File(getConsedEditDirFor(tuple, rootDir).getParentFile().getParentFile(),
                         prefix +"_hybrid_edited_refs.cas");
    }
    /**
	 * generate path (but don't check if it exists) to the consed_with_sanger
	 * edit_dir of the given sample under the default root.
	 * @see #getLatestAceFileFor(ElviraTuple,File)
	 * @param tuple
	 * @return
	 */
	public static File  getConsedEditDirFor(ElviraTuple tuple){
		return getConsedEditDirFor(tuple, DEFAULT_FILE_ROOT);
	}
	
	public static File getSampleRootDirFor(ElviraTuple tuple){
		return getSampleRootDirFor(tuple, DEFAULT_FILE_ROOT);
	}

	public static File getSampleRootDirFor(ElviraTuple tuple, File rootDir){
	    // A null root falls back to the default root.
	    File root = rootDir ==null ? DEFAULT_FILE_ROOT : rootDir;
		return  new File(root,
				String.format("%s/%s/%s", tuple.getProject(), tuple.getCollectionCode(), tuple.getSampleId()));
	}
	
	public static File getConsedEditDirFor(ElviraTuple tuple, String consedDirName){
		return getConsedEditDirFor(tuple, DEFAULT_FILE_ROOT, consedDirName);
	}
	
	public static File getConsedEditDirFor(ElviraTuple tuple, File rootDir){
	    return getConsedEditDirFor(tuple, rootDir, DEFAULT_CONSED_DIR);
	}
	 
	
	public static File getConsedEditDirFor(ElviraTuple tuple, File rootDir, String consedDirName){
		File sampleRoot= getSampleRootDirFor(tuple, rootDir);
		// E.g. root/P/C/S/mapping/consed_with_sanger/edit_dir.
		return new File(sampleRoot,
				String.format("mapping/%s/edit_dir/", consedDirName));
	}

	public static File getLatestAceFileFor(ElviraTuple tuple, File editDir) {
		String prefix = generatePrefixFor(tuple);
		// First looks for an ACE named after the tuple prefix, then for one with the cas2consed
		// prefix. If neither is found it throws instead of returning null.
		File aceFile = ConsedUtil.getLatestAceFile(editDir, prefix);
		if(aceFile ==null){
			//try cas2consed instead
			aceFile = ConsedUtil.getLatestAceFile(editDir, "cas2consed");
			if(aceFile ==null){
				throw new IllegalStateException("could not find next gen ace for " + tuple);
			}
		}
		return aceFile;
	}
	
	public static String generatePrefixFor(ElviraTuple tuple){
		// E.g. project P, collection C, sample S give P_C_S.
		return String.format("%s_%s_%s", tuple.getProject(), tuple.getCollectionCode(),tuple.getSampleId());
	}
	
	/**
	 * Get the segment name from a contig id, keeping any
	 * mixed infection sub-type suffix.
	 * @param aceContigId
	 * @return
	 */
	public static String getMixedSegmentNameFrom(String aceContigId) {
		return getSegmentNameFrom(aceContigId, false);
	}
	
	
	public static String getSegmentNameFrom(String aceContigId, boolean isMixedInfection) {
		// Ids without an underscore have no coordinates and are used whole, but mixed infections
		// may still lose a sub-type letter.
		if(!aceContigId.contains("_")){
			if(isMixedInfection){
				//still might have a sub-type to parse out
				return getNonMixedSegmentName(aceContigId, true);
			}
				return aceContigId;
		}
		
		// find() rather than matches(), so only some part of the id has to fit segment_start_end.
		final Matcher matcher = ACE_CONTIG_ID_PATTERN.matcher(aceContigId);
		if(matcher.find()){
			String segment = matcher.group(1);
			if(isMixedInfection){
				//cluster05-3a
				return getNonMixedSegmentName(segment, true);
			}
			return segment;
		}		
		throw new IllegalArgumentException("unknown contig id format : " + aceContigId);
	}
	public static String getNonMixedSegmentName(String segment, boolean isMixedInfection) {
		if(isMixedInfection){
			// Strips exactly one trailing lowercase letter and needs at least one character before
			// it, so HAb gives HA but a lone a is kept.
			if(segment.matches(".+[a-z]$")){
				return segment.substring(0, segment.length()-1);
			}
		}
		return segment;
	}



	public static Range getUngappedReferenceRangeFrom(String contigId) {
		final Matcher matcher = ACE_CONTIG_ID_PATTERN.matcher(contigId);
		// Unlike getSegmentNameFrom, the whole id must match; e.g. HA_1_1701 gives a residue-based
		// range from 1 to 1701.
		if(matcher.matches()){
			return Range.of(Range.CoordinateSystem.RESIDUE_BASED, Long.parseLong(matcher.group(2)), Long.parseLong(matcher.group(3)));
		}
		// Callers must handle null for ids without coordinates.
		return null; // no reference range
		
	}
    public static Range getUngappedReferenceRangeFrom(String contigId, long ungappedContigLength) {
        final Matcher matcher = ACE_CONTIG_ID_PATTERN.matcher(contigId);
        if(matcher.matches()){
            return Range.of(Range.CoordinateSystem.RESIDUE_BASED, Long.parseLong(matcher.group(2)), Long.parseLong(matcher.group(3)));
        }
        // Without coordinates in the id, the range covers the whole ungapped contig from its
        // start.
        return Range.ofLength(ungappedContigLength);
        
    }
    /**
     * Build a new contig id whose coordinates are the given
     * ungapped range shifted by the start coordinate of the
     * original contig id (1 if it has none).
     * @param originalContigId
     * @return
     */
	public static String updateContigIdCoordinates(String originalContigId,
			Range ungappedNewContigRange) {
		// An id without coordinates is treated as starting at 1 and keeps the whole id as its
		// segment name.
		long oldStart =1;
		String segmentName = originalContigId;

		final Matcher matcher = ACE_CONTIG_ID_PATTERN.matcher(originalContigId);
		if(matcher.matches()){
			segmentName=matcher.group(1);
			// Parsed as an int, so a start beyond int range throws NumberFormatException.
			oldStart= Integer.parseInt(matcher.group(2));
		}
		// E.g. HA_101_1800 with a range whose getBegin is 10 and getEnd is 99 gives HA_111_199; HA
		// with getBegin 0 and getEnd 99 gives HA_1_100.
		return String.format("%s_%d_%d", segmentName,
				oldStart+ungappedNewContigRange.getBegin(),
				oldStart+ungappedNewContigRange.getEnd());
	}

	

}
