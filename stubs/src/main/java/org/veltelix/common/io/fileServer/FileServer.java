// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.io.fileServer;

import java.io.Closeable;

/**
 * A place that serves files; close it when done.
 */
public interface FileServer extends Closeable {

}
