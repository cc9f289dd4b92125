package org.veltelix.common.io.fileServer;

import java.io.Closeable;

/**
 * A place that serves files; close it when done.
 */
public interface FileServer extends Closeable {

}
