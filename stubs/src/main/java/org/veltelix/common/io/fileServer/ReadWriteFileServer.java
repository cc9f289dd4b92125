// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.io.fileServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link FileServer} that files can be written to, by path relative to
 * its root.
 */
public interface ReadWriteFileServer extends FileServer {

    /**
     * The file at the relative path, its parent folders made, for the caller
     * to write; the file itself is not created.
     */
    File createNewFile(String relativePath) throws IOException;

    /**
     * Copies the stream into the file at the relative path, replacing it; the
     * stream is closed.
     */
    void putStream(String relativePath, InputStream in) throws IOException;
}
