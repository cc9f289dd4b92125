// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;

/**
 * Streams an ace file to an {@link AceFileVisitor}.
 * <p>
 * Order of events: visitFile first and visitEndOfFile last. Each raw line (line end included)
 * goes to visitLine before its structured callback. The end of a contig (visitEndOfContig) comes
 * before the visitLine of the line that ends it: the next CO line, a tag (RT{, CT{, WA{), or the
 * end of the file. The lines of a skipped contig still go to visitLine.
 */
public final class AceFileParser {

    private static final Pattern DS_FIELD = Pattern.compile("(CHROMAT_FILE|PHD_FILE|TIME):\\s*(.*?)\\s*(?=\\b[A-Z_]+:|$)");

    private enum Section {
        NONE, CONSENSUS, QUALITIES, READ_BASES, READ_TAG, CONSENSUS_TAG, CONSENSUS_TAG_COMMENT, WHOLE_ASSEMBLY_TAG
    }

    private AceFileParser() {
    }

    public static void parse(File aceFile, AceFileVisitor visitor) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(aceFile), StandardCharsets.UTF_8));
        try {
            new State(visitor).parse(reader);
        } finally {
            reader.close();
        }
    }

    /** The next line with its line end, or null at the end of input. */
    private static String readLine(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            sb.append((char) c);
            if (c == '\n') {
                break;
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static final class State {
        private final AceFileVisitor visitor;
        private Section section = Section.NONE;
        private boolean inContig;
        private boolean skipping;
        private StringBuilder qualities;
        private String[] tagHeader;
        private String tagTarget;
        private StringBuilder tagData;

        State(AceFileVisitor visitor) {
            this.visitor = visitor;
        }

        void parse(BufferedReader reader) throws IOException {
            visitor.visitFile();
            String line;
            while ((line = readLine(reader)) != null) {
                String text = line.trim();
                if (inContig && section != Section.READ_TAG && section != Section.CONSENSUS_TAG
                        && section != Section.CONSENSUS_TAG_COMMENT && section != Section.WHOLE_ASSEMBLY_TAG
                        && (text.startsWith("CO ") || text.startsWith("RT{") || text.startsWith("CT{") || text.startsWith("WA{"))) {
                    if (endContig() == AceFileVisitor.EndContigReturnCode.STOP_PARSING) {
                        visitor.visitEndOfFile();
                        return;
                    }
                }
                visitor.visitLine(line);
                if (skipping) {
                    continue;
                }
                handle(text);
            }
            if (inContig) {
                endContig();
            }
            visitor.visitEndOfFile();
        }

        private AceFileVisitor.EndContigReturnCode endContig() {
            finishQualities();
            inContig = false;
            skipping = false;
            section = Section.NONE;
            return visitor.visitEndOfContig();
        }

        private void finishQualities() {
            if (section == Section.QUALITIES && qualities != null) {
                String[] values = qualities.toString().trim().split("\\s+");
                byte[] quals = new byte[values[0].isEmpty() ? 0 : values.length];
                for (int i = 0; i < quals.length; i++) {
                    quals[i] = Byte.parseByte(values[i]);
                }
                qualities = null;
                section = Section.NONE;
                visitor.visitConsensusQualities(new QualitySequenceBuilder(quals).build());
            }
        }

        private void handle(String text) {
            switch (section) {
            case CONSENSUS:
            case READ_BASES:
                if (text.isEmpty()) {
                    section = Section.NONE;
                    return;
                }
                if (!text.startsWith("BQ") && !text.startsWith("AF ") && !text.startsWith("QA ")) {
                    visitor.visitBasesLine(text);
                    return;
                }
                section = Section.NONE;
                break;
            case QUALITIES:
                if (text.isEmpty()) {
                    finishQualities();
                    return;
                }
                if (!Character.isLetter(text.charAt(0))) {
                    qualities.append(' ').append(text);
                    return;
                }
                finishQualities();
                break;
            case READ_TAG:
                handleReadTag(text);
                return;
            case CONSENSUS_TAG:
            case CONSENSUS_TAG_COMMENT:
                handleConsensusTag(text);
                return;
            case WHOLE_ASSEMBLY_TAG:
                handleWholeAssemblyTag(text);
                return;
            default:
                break;
            }
            if (text.isEmpty()) {
                return;
            }
            String[] f = text.split("\\s+");
            String key = f[0];
            if ("AS".equals(key)) {
                visitor.visitHeader(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            } else if ("CO".equals(key)) {
                inContig = true;
                AceFileVisitor.BeginContigReturnCode code = visitor.visitBeginContig(f[1], Integer.parseInt(f[2]),
                        Integer.parseInt(f[3]), Integer.parseInt(f[4]), "C".equals(f[5]));
                skipping = code == AceFileVisitor.BeginContigReturnCode.SKIP_CURRENT_CONTIG;
                section = Section.CONSENSUS;
            } else if ("BQ".equals(key)) {
                section = Section.QUALITIES;
                qualities = new StringBuilder();
            } else if ("AF".equals(key)) {
                visitor.visitAlignedReadInfo(f[1], "C".equals(f[2]) ? Direction.REVERSE : Direction.FORWARD, Integer.parseInt(f[3]) - 1);
            } else if ("BS".equals(key)) {
                visitor.visitBaseSegment(Range.of(Long.parseLong(f[1]) - 1, Long.parseLong(f[2]) - 1), f[3]);
            } else if ("RD".equals(key)) {
                visitor.visitBeginRead(f[1], Integer.parseInt(f[2]));
                section = Section.READ_BASES;
            } else if ("QA".equals(key)) {
                visitor.visitQualityLine(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            } else if ("DS".equals(key)) {
                handleDescription(text);
            } else if (text.startsWith("RT{")) {
                section = Section.READ_TAG;
                tagTarget = null;
                tagHeader = null;
            } else if (text.startsWith("CT{")) {
                section = Section.CONSENSUS_TAG;
                tagTarget = null;
                tagHeader = null;
            } else if (text.startsWith("WA{")) {
                section = Section.WHOLE_ASSEMBLY_TAG;
                tagHeader = null;
                tagData = new StringBuilder();
            }
        }

        private void handleDescription(String text) {
            String traceName = null;
            String phdName = null;
            Date date = null;
            Matcher m = DS_FIELD.matcher(text);
            while (m.find()) {
                if ("CHROMAT_FILE".equals(m.group(1))) {
                    traceName = m.group(2);
                } else if ("PHD_FILE".equals(m.group(1))) {
                    phdName = m.group(2);
                } else {
                    date = parseDate(m.group(2), AceFileUtil.PHD_DATE_FORMAT);
                }
            }
            visitor.visitTraceDescriptionLine(traceName, phdName, date);
        }

        private void handleReadTag(String text) {
            if ("}".equals(text)) {
                section = Section.NONE;
                if (tagHeader != null) {
                    visitor.visitReadTag(tagTarget, tagHeader[0], tagHeader[1], Long.parseLong(tagHeader[2]) - 1,
                            Long.parseLong(tagHeader[3]) - 1, parseDate(tagHeader[4], AceFileUtil.TAG_DATE_FORMAT),
                            tagHeader.length > 5 && "NoTrans".equals(tagHeader[5]));
                }
            } else if (tagTarget == null) {
                tagTarget = text;
            } else if (tagHeader == null) {
                tagHeader = text.split("\\s+");
            }
        }

        private void handleConsensusTag(String text) {
            if (section == Section.CONSENSUS_TAG_COMMENT) {
                if ("C}".equals(text)) {
                    visitor.visitConsensusTagComment(tagData.toString());
                    section = Section.CONSENSUS_TAG;
                } else {
                    tagData.append(text).append('\n');
                }
            } else if (tagTarget == null) {
                String[] f = text.split("\\s+");
                tagTarget = f[0];
                visitor.visitBeginConsensusTag(f[0], f[1], f[2], Long.parseLong(f[3]) - 1, Long.parseLong(f[4]) - 1,
                        parseDate(f[5], AceFileUtil.TAG_DATE_FORMAT), f.length > 6 && "NoTrans".equals(f[6]));
            } else if ("}".equals(text)) {
                section = Section.NONE;
                visitor.visitEndConsensusTag();
            } else if ("COMMENT{".equals(text)) {
                section = Section.CONSENSUS_TAG_COMMENT;
                tagData = new StringBuilder();
            } else {
                visitor.visitConsensusTagData(text);
            }
        }

        private void handleWholeAssemblyTag(String text) {
            if ("}".equals(text)) {
                section = Section.NONE;
                visitor.visitWholeAssemblyTag(tagHeader[0], tagHeader[1], parseDate(tagHeader[2], AceFileUtil.TAG_DATE_FORMAT),
                        tagData.toString());
            } else if (tagHeader == null) {
                tagHeader = text.split("\\s+");
            } else {
                tagData.append(text).append('\n');
            }
        }

        private static Date parseDate(String text, String format) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text.trim().replaceAll("\\s+", " "));
            } catch (ParseException e) {
                throw new IllegalArgumentException("invalid ace date " + text, e);
            }
        }
    }
}
