// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Date;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;

/**
 * Receives the parts of an ace file from {@link AceFileParser}, in file order. Every raw line,
 * with its line end, reaches {@link #visitLine(String)} before the structured callback for it,
 * including the lines of skipped contigs. The end of a contig is signalled before the line that
 * ends it (the next CO line, a tag, or the end of the file). Offsets are 0-based gapped.
 */
public interface AceFileVisitor {

    /** Whether the parser should report the parts of a contig, or only its raw lines. */
    enum BeginContigReturnCode {
        VISIT_CURRENT_CONTIG, SKIP_CURRENT_CONTIG
    }

    enum BeginReadReturnCode {
        VISIT_CURRENT_READ
    }

    enum EndContigReturnCode {
        KEEP_PARSING, STOP_PARSING
    }

    void visitHeader(int numberOfContigs, int totalNumberOfReads);

    BeginContigReturnCode visitBeginContig(String contigId, int numberOfBases, int numberOfReads, int numberOfBaseSegments, boolean reverseComplimented);

    void visitConsensusQualities(QualitySequence ungappedConsensusQualities);

    void visitAlignedReadInfo(String readId, Direction dir, int gappedStartOffset);

    void visitBaseSegment(Range gappedConsensusRange, String readId);

    BeginReadReturnCode visitBeginRead(String readId, int gappedLength);

    /** The QA values as written (1-based, inclusive). */
    void visitQualityLine(int qualLeft, int qualRight, int alignLeft, int alignRight);

    void visitTraceDescriptionLine(String traceName, String phdName, Date date);

    /** One line of bases, ace pads ('*') included. */
    void visitBasesLine(String bases);

    void visitReadTag(String id, String type, String creator, long gappedStart, long gappedEnd, Date creationDate, boolean isTransient);

    EndContigReturnCode visitEndOfContig();

    void visitBeginConsensusTag(String id, String type, String creator, long gappedStart, long gappedEnd, Date creationDate, boolean isTransient);

    void visitConsensusTagComment(String comment);

    void visitConsensusTagData(String data);

    void visitEndConsensusTag();

    void visitWholeAssemblyTag(String type, String creator, Date creationDate, String data);

    void visitLine(String line);

    void visitFile();

    void visitEndOfFile();
}
