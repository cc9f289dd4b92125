// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta;

/** Defline helpers. */
public final class FastaUtil {
    private FastaUtil() {
    }

    /** The id: the text after '>' up to the first whitespace. */
    public static String parseIdFromDefLine(String defline) {
        String s = stripMarker(defline);
        int ws = firstWhitespace(s);
        return ws < 0 ? s : s.substring(0, ws);
    }

    /** The text after the first whitespace, or null when there is none. */
    public static String parseCommentFromDefLine(String defline) {
        String s = stripMarker(defline);
        int ws = firstWhitespace(s);
        if (ws < 0) {
            return null;
        }
        String comment = s.substring(ws).trim();
        return comment.isEmpty() ? null : comment;
    }

    private static String stripMarker(String defline) {
        String s = defline.trim();
        return s.startsWith(">") ? s.substring(1) : s;
    }

    private static int firstWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
