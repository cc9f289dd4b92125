// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.io.fileServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.veltelix.jillion.core.io.IOUtil;

/**
 * File servers backed by a folder on the local disk.
 */
public final class DirectoryFileServer {

    private DirectoryFileServer() {
    }

    /**
     * A read-write file server on the given folder, made if missing.
     */
    public static ReadWriteDirectoryFileServer createReadWriteDirectoryFileServer(String dirPath) throws IOException {
        return new ReadWriteDirectoryFileServer(new File(dirPath));
    }

    /**
     * A read-write file server on a new temporary folder, deleted with all it
     * holds when the server is closed.
     */
    public static TemporaryDirectoryFileServer createTemporaryDirectoryFileServer() throws IOException {
        return new TemporaryDirectoryFileServer(Files.createTempDirectory("fileServer").toFile());
    }

    public static class ReadWriteDirectoryFileServer implements ReadWriteFileServer {

        private final File rootDir;

        ReadWriteDirectoryFileServer(File rootDir) throws IOException {
            IOUtil.mkdirs(rootDir);
            this.rootDir = rootDir;
        }

        public File getRootDir() {
            return rootDir;
        }

        public File getFile(String relativePath) {
            return new File(rootDir, relativePath);
        }

        public boolean contains(String relativePath) {
            return getFile(relativePath).exists();
        }

        public InputStream getFileAsStream(String relativePath) throws IOException {
            return new FileInputStream(getFile(relativePath));
        }

        @Override
        public File createNewFile(String relativePath) throws IOException {
            File file = getFile(relativePath);
            IOUtil.mkdirs(file.getParentFile());
            return file;
        }

        /** The folder at the relative path (nested folders made). */
        public File createNewDir(String relativePath) throws IOException {
            File dir = getFile(relativePath);
            IOUtil.mkdirs(dir);
            return dir;
        }

        @Override
        public void putStream(String relativePath, InputStream in) throws IOException {
            OutputStream out = new FileOutputStream(createNewFile(relativePath));
            try {
                IOUtil.copy(in, out);
            } finally {
                IOUtil.closeAndIgnoreErrors(in, out);
            }
        }

        @Override
        public void close() throws IOException {
            // nothing held open
        }
    }

    public static class TemporaryDirectoryFileServer extends ReadWriteDirectoryFileServer {

        TemporaryDirectoryFileServer(File rootDir) throws IOException {
            super(rootDir);
        }

        /** Deletes the temporary folder and everything in it. */
        @Override
        public void close() throws IOException {
            IOUtil.recursiveDelete(getRootDir());
        }
    }
}
