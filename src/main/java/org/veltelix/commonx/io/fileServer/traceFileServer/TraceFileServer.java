package org.veltelix.commonx.io.fileServer.traceFileServer;

import org.veltelix.common.io.fileServer.FileServer;

/**
 * {@code TraceFileServer} is a {@link FileServer}
 * for trace files.
 */
public interface TraceFileServer extends FileServer{

   
}
