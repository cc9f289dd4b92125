/*
 * Turns trace file names into flu sequence names. generateIdFor maps a trace file id to an
 * external id and a blinded number through the two supplied maps, then finds the well and the
 * sample extent through the helper. It hands these to the inherited name builder, and a null
 * return means no name was made. It also tallies negative-control samples, which close() reports,
 * so close() belongs after the last call.
 */
package org.veltelix.glk.elvira.flu;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.io.fileServer.traceFileServer.JTraceFilenameUtil;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.AbstractElviraSequenceNameGenerator;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.jillion.trace.sanger.chromat.Chromatogram;

/**
 * Generates a sequence name for the given chromat using the external id
 * to find the well and the blinded number to find the sample extent
 * the sequence name is built from.
 */
public class ElviraFluSequenceNameGenerator extends AbstractElviraSequenceNameGenerator implements Closeable {
    /**
     * Matches text ending in _v<digits>_<digits>, capturing the part before and both numbers.
     */
    private static final Pattern PREVIOUS_VERSION_PATTERN = Pattern.compile("(\\S+)_v(\\d+)_(\\d+)$");
    private final ExtentAttributeType blindedNumberType;
    private final Map<String, String> traceFileIdToBlindedNumberMap;
    private final Map<String, String> traceFileIdToExternalId;
    private final BlindedNumberFilter blindedNumberFilter;
    /**
     * Counts calls whose sample is a negative control, so a well seen twice counts twice.
     */
    private int numTotalNegControlWells = 0;
    /**
     * Of those calls, the ones whose chromatogram had at least one base call.
     */
    private int numNegControlWellsWithSequence = 0;

    private final boolean isPlateRedos;

    /**
     * @param plateRedos  are we doing plate redos?
     */
    public ElviraFluSequenceNameGenerator(GLKHelper helper,
										  Map<String, String> traceFileIdToExternalId,
										  Map<String, String> traceFileIdToBlindedNumberMap,
										  BlindedNumberFilter blindedNumberFilter,
                                          boolean plateRedos) {
		super(helper);
        this.isPlateRedos = plateRedos;
        this.traceFileIdToBlindedNumberMap= traceFileIdToBlindedNumberMap;
		this.traceFileIdToExternalId = traceFileIdToExternalId;

        // Resolved once here and used by every lookup of a sample extent by blinded number.
        blindedNumberType = helper.getExtentAttributeType("blinded_number");
        this.blindedNumberFilter = blindedNumberFilter;
    }

	public String generateIdFor(String jtraceFileName, SequenceDirection direction,  Chromatogram chromo) {
		// The id parsed from the file name is the key into both maps, so both maps must be keyed
		// by its decimal string form.
		String traceFileId = new Long(JTraceFilenameUtil.getTraceFileIDFrom(jtraceFileName)).toString();

		String externalId = traceFileIdToExternalId.get(traceFileId);

		GLKHelper helper = getHelper();
        Well well;
        try {
            well = helper.getMostRecentWellByExternalID(externalId);
        } catch (Exception e) {
            throw new RuntimeException("error generating id for external id "+ externalId, e);
        }

		// A missing well, or further down a missing sample extent, is printed to standard output
		// and yields null rather than an exception.
		if (well == null) {
			System.out.printf("well for %s is null%n", externalId);
			return null;
		}

		// The map must hold a blinded number for this id. The number is trimmed and upper-cased in
		// the US locale, so the filter and the database lookup see one form whatever the spacing
		// or case in the map.
		String blindedNumber = traceFileIdToBlindedNumberMap.get(traceFileId).trim().toUpperCase(Locale.US);
        //only do something if the filter accepts this blinded number
        if(blindedNumberFilter.accept(blindedNumber)){
            List<Extent> extents= helper.getExtents(blindedNumberType, blindedNumber);

            if (extents.isEmpty()) {
                System.out.printf ("blinded number %s is not in db%n", blindedNumber);
                return null;
            }
            // If several extents share the blinded number, the first one returned is taken as the
            // sample.
            Extent sampleExtent = extents.get(0);

            if (helper.isNegativeControl(sampleExtent)) {
                numTotalNegControlWells++;
                // Only a chromatogram that exists and has bases counts toward the with-sequence
                // tally.
                if(chromo !=null &&  chromo.getNucleotideSequence().getLength()> 0){
                    System.err.printf("NEGATIVE CONTROL %s has  %d basecalls%n", well.getName(), chromo.getNucleotideSequence().getLength());
                    numNegControlWellsWithSequence++;
                }
            }

            TrimSequence trimSequence =  well.getCloningSystem().getRepresentativeTrimSequence(direction);

            // The inherited builder makes the name from the sample, well, trim sequence and
            // direction, with the plate-redo flag given at construction.
            return generateAndAddNextUsedSeqnameFor(sampleExtent, well, trimSequence, direction, isPlateRedos);
        }else{
            return null;
        }



	}

	/**
	 * Get the region number (or what GLK calls it)
	 * for the given type of virus segment.
	 *
     * @return the virus segment region number
	 */
    @Override
	protected String getRegionNumberFor(String segment, String ignored) {
	    // The segment text is parsed into a FluSegment and its ordinal is zero-padded to two
	    // digits. For example, "HA" gives 4 and so "04", while unrecognised text gives UNKNOWN and
	    // "00". The second argument is not used.
	    String region = String.format("%02d", FluSegment.parseSegment(segment).getSegmentNumber());

		return region;
	}

    public static BlindedNumberFilter createEmptyBlindedNumberFilter(){
        return new BlindedNumberFilter(){

            @Override
            public boolean accept(String blindedNumber) {
               return true;
            }
        };
    }
    /**
     * Accepts only the blinded numbers listed, one per line, in the file.
     */
    public static BlindedNumberFilter createIncludeBlindedNumberFilter(File includeList) throws IOException {
        return new AbstractBlindedNumberFilter(includeList){
            @Override
            protected boolean accept(boolean blindedNumberContainedInList) {
                return blindedNumberContainedInList;
            }
        };
    }

    public static BlindedNumberFilter createExcludeBlindedNumberFilter(File excludeList) throws IOException {
        return new AbstractBlindedNumberFilter(excludeList){
            @Override
            protected boolean accept(boolean blindedNumberContainedInList) {
                return !blindedNumberContainedInList;
            }
        };
    }


    private static abstract class AbstractBlindedNumberFilter implements BlindedNumberFilter{
        private final List<String> blindedNumbers;
        /**
         * The file is read once here. Matching is exact string equality against the lines as read,
         * so entries must be in the trimmed upper-case form that generateIdFor passes.
         */
        protected AbstractBlindedNumberFilter(File fileOfBlindedNumbers) throws IOException {
            blindedNumbers = CommandLineUtils.getLinesFromFile(fileOfBlindedNumbers);
        }

        @Override
        public boolean accept(String blindedNumber) {
            return accept(blindedNumbers.contains(blindedNumber));
        }

        /**
         * Subclasses decide only what membership in the list means: include or exclude.
         */
        protected abstract boolean accept(boolean blindedNumberContainedInList);
    }

    public interface BlindedNumberFilter{
        boolean accept(String blindedNumber);
    }

    @Override
    public void close() throws IOException {
        if(numNegControlWellsWithSequence>0){
            System.err.printf("number of control wells with sequences = %d / %d%n", numNegControlWellsWithSequence, numTotalNegControlWells);
        }
    }
}
