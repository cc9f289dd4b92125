// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.veltelix.jillion.core.io.IOUtil;

/** Streaming FASTA parser: deflines start with '>', body lines follow. */
public final class FastaFileParser {
    private final InputStream in;

    private FastaFileParser(InputStream in) {
        this.in = in;
    }

    /** A parser that reads the stream once; accept() closes it. */
    public static FastaFileParser create(InputStream in) {
        return new FastaFileParser(in);
    }

    public void accept(FastaVisitor visitor) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, IOUtil.UTF_8));
        try {
            Callback callback = new Callback();
            FastaRecordVisitor recordVisitor = null;
            String line;
            while (callback.keepParsing() && (line = reader.readLine()) != null) {
                if (line.startsWith(">")) {
                    if (recordVisitor != null) {
                        recordVisitor.visitEnd();
                    }
                    recordVisitor = visitor.visitDefline(callback,
                            FastaUtil.parseIdFromDefLine(line), FastaUtil.parseCommentFromDefLine(line));
                } else if (recordVisitor != null) {
                    String body = line.trim();
                    if (!body.isEmpty()) {
                        recordVisitor.visitBodyLine(body);
                    }
                }
            }
            if (callback.keepParsing() && recordVisitor != null) {
                recordVisitor.visitEnd();
            }
            // This stub calls visitEnd even after a visitor has called stopParsing, unlike the
            // library, whose parser calls the visitor's halted method instead of visitEnd when
            // parsing is stopped early.
            visitor.visitEnd();
        } finally {
            IOUtil.closeAndIgnoreErrors(reader);
        }
    }

    private static final class Callback implements FastaVisitorCallback {
        private volatile boolean keepParsing = true;

        @Override
        public void stopParsing() {
            keepParsing = false;
        }

        @Override
        public boolean keepParsing() {
            return keepParsing;
        }

        @Override
        public boolean canCreateMemento() {
            return false;
        }

        @Override
        public FastaVisitorMemento createMemento() {
            throw new UnsupportedOperationException("can not create memento");
        }
    }
}
