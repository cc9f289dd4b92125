// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace.consed;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The consed folder layout. */
public final class ConsedUtil {

    private ConsedUtil() {
    }

    /** {@code <consedDir>/edit_dir}. */
    public static File getEditDirFor(File consedDir) {
        return new File(consedDir, "edit_dir");
    }

    /** The {@code <prefix>.ace.<N>} in editDir with the highest N, or null if there is none. */
    public static File getLatestAceFile(File editDir, String prefix) {
        File[] files = editDir.listFiles();
        if (files == null) {
            return null;
        }
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "\\.ace\\.(\\d+)");
        File latest = null;
        long latestVersion = -1;
        for (File f : files) {
            Matcher m = pattern.matcher(f.getName());
            if (f.isFile() && m.matches()) {
                long version = Long.parseLong(m.group(1));
                if (version > latestVersion) {
                    latestVersion = version;
                    latest = f;
                }
            }
        }
        return latest;
    }
}
