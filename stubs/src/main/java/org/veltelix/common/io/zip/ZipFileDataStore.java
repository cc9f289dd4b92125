// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.io.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * A {@link ZipDataStore} over a zip file on disk; folders are not entries.
 */
public final class ZipFileDataStore implements ZipDataStore {

    private final ZipFile zipFile;

    private ZipFileDataStore(ZipFile zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * Opens the zip file; throws a ZipException if it is not a zip.
     */
    public static ZipDataStore create(File zipFile) throws IOException {
        return new ZipFileDataStore(new ZipFile(zipFile));
    }

    @Override
    public StreamingIterator<String> idIterator() throws DataStoreException {
        List<String> names = new ArrayList<String>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory()) {
                names.add(entry.getName());
            }
        }
        return IteratorUtil.createStreamingIterator(names.iterator());
    }

    @Override
    public InputStream get(String entryName) throws DataStoreException {
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new DataStoreException("no entry " + entryName + " in " + zipFile.getName());
            }
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            throw new DataStoreException("could not read entry " + entryName, e);
        }
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
