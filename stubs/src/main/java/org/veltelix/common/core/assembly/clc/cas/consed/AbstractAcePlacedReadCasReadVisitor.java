// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.core.assembly.clc.cas.consed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltelix.jillion.assembly.ReadInfo;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.PhdInfo;
import org.veltelix.jillion.assembly.clc.cas.CasFileVisitor;
import org.veltelix.jillion.assembly.clc.cas.CasInfo;
import org.veltelix.jillion.assembly.clc.cas.CasMatch;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.ReferenceMappedNucleotideSequence;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.sanger.phd.Phd;

/**
 * A .cas visitor that places each aligned read on its gapped reference (see
 * {@link CasInfo#getOrderedGappedReferenceList()}) and hands it to {@link #visitMatch}. The
 * unaligned ends of a read are outside its valid range.
 */
public abstract class AbstractAcePlacedReadCasReadVisitor implements CasFileVisitor {
    private final CasInfo casInfo;
    private final Date phdDate = new Date();
    private StreamingIterator<Phd> reads;

    public AbstractAcePlacedReadCasReadVisitor(CasInfo casInfo) {
        this.casInfo = casInfo;
    }

    /**
     * Called once per aligned read, in read order.
     *
     * @param acePlacedRead the read, placed on the gapped reference.
     * @param phd the whole read (all its bases, in its own orientation) with its qualities.
     * @param casReferenceId the number of the reference.
     */
    protected abstract void visitMatch(AceAssembledRead acePlacedRead, Phd phd, int casReferenceId);

    protected NucleotideSequence getGappedReference(int casReferenceId) {
        return casInfo.getOrderedGappedReferenceList().get(casReferenceId);
    }

    @Override
    public void visitFileNames(List<String> referenceFileNames, List<String> readFileNames) {
        reads = casInfo.readIterator();
    }

    @Override
    public void visitRead(CasMatch match) throws IOException {
        if (!reads.hasNext()) {
            throw new IOException("the .cas file lists more reads than its read files hold");
        }
        Phd phd = reads.next();
        if (match == null) {
            return;
        }
        visitMatch(place(phd, match), phd, match.getReferenceId());
    }

    @Override
    public void visitEnd() {
        try {
            reads.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }

    private AceAssembledRead place(Phd phd, CasMatch match) {
        int referenceId = match.getReferenceId();
        NucleotideSequence gappedReference = getGappedReference(referenceId);

        NucleotideSequenceBuilder readBuilder = new NucleotideSequenceBuilder(phd.getNucleotideSequence()).ungap();
        if (match.isReversed()) {
            readBuilder.reverseComplement();
        }
        NucleotideSequence read = readBuilder.build();
        int fullLength = (int) read.getLength();

        List<CasMatch.Region> regions = match.getRegions();
        int first = 0;
        int last = regions.size() - 1;
        int clipLeft = 0;
        int clipRight = 0;
        while (first <= last && regions.get(first).getType() == CasMatch.RegionType.INSERTION) {
            clipLeft += regions.get(first++).getLength();
        }
        while (last >= first && regions.get(last).getType() == CasMatch.RegionType.INSERTION) {
            clipRight += regions.get(last--).getLength();
        }

        StringBuilder gapped = new StringBuilder();
        List<Nucleotide> pendingInsertion = new ArrayList<Nucleotide>();
        int readOffset = clipLeft;
        int referencePosition = (int) match.getStartPosition();
        int gappedStart = gappedReference.getGappedOffsetFor(referencePosition);
        for (int i = first; i <= last; i++) {
            CasMatch.Region region = regions.get(i);
            for (int k = 0; k < region.getLength(); k++) {
                switch (region.getType()) {
                    case INSERTION:
                        pendingInsertion.add(read.get(readOffset++));
                        break;
                    case DELETION:
                        appendColumn(gapped, pendingInsertion, gappedReference, gappedStart, referencePosition++, Nucleotide.Gap);
                        break;
                    default:
                        appendColumn(gapped, pendingInsertion, gappedReference, gappedStart, referencePosition++, read.get(readOffset++));
                        break;
                }
            }
        }
        Direction direction = match.isReversed() ? Direction.REVERSE : Direction.FORWARD;
        Range validRange = match.isReversed()
                ? Range.of(clipRight, fullLength - 1 - clipLeft)
                : Range.of(clipLeft, fullLength - 1 - clipRight);
        ReferenceMappedNucleotideSequence placedBases = new NucleotideSequenceBuilder(gapped.toString())
                .setReferenceHint(gappedReference, gappedStart)
                .buildReferenceEncodedNucleotideSequence();
        return new CasPlacedRead(phd.getId(), placedBases,
                gappedStart, direction, new ReadInfo(validRange, fullLength),
                new PhdInfo(phd.getId(), phd.getId() + ".phd.1", phdDate));
    }

    /**
     * Adds the column of the reference base at referencePosition, preceded by the gap columns
     * in front of it: the read's pending inserted bases fill them first, gaps the rest.
     */
    private static void appendColumn(StringBuilder gapped, List<Nucleotide> pendingInsertion, NucleotideSequence gappedReference,
            int gappedStart, int referencePosition, Nucleotide base) {
        int columnsBefore = gappedReference.getGappedOffsetFor(referencePosition) - gappedStart;
        for (Nucleotide inserted : pendingInsertion) {
            gapped.append(inserted);
        }
        pendingInsertion.clear();
        while (gapped.length() < columnsBefore) {
            gapped.append('-');
        }
        gapped.append(base);
    }
}
