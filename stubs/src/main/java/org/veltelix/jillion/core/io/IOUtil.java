// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** Static stream and file helpers. */
public final class IOUtil {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private IOUtil() {
    }

    /** Closes each non-null argument; any error is ignored. */
    public static void closeAndIgnoreErrors(AutoCloseable... closeables) {
        if (closeables == null) {
            return;
        }
        for (AutoCloseable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /** Copies in to out until in ends; neither stream is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** Creates dir and its parents; nothing happens if it already exists. */
    public static void mkdirs(File dir) throws IOException {
        if (dir == null || dir.isDirectory()) {
            return;
        }
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("could not create directory " + dir);
        }
    }

    public static void delete(File f) throws IOException {
        if (!f.delete()) {
            throw new IOException("could not delete " + f);
        }
    }

    public static void deleteIgnoreError(File f) {
        f.delete();
    }

    /** Deletes dir and everything under it. */
    public static void recursiveDelete(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDelete(child);
            }
        }
        delete(dir);
    }

    /** 0..65535 as a signed short. */
    public static short toSignedShort(int unsignedValue) {
        return (short) unsignedValue;
    }
}
