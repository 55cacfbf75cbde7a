// Stand-in for the device's storage statistics under Robolectric (android.os.StatFs), registered for every run (the
// start and the tests) in src/test/resources/robolectric.properties: the real block size and free space of the file
// system that holds the folder asked about. Only the members that the app calls.
package com.qualavan.lifelapse.host;

import android.os.StatFs;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StatFs.class)
public class HostStatFs {
    private long blockSize;
    private long availableBlocks;

    @Implementation
    protected void __constructor__(String path) {
        try {
            FileStore store = Files.getFileStore(Paths.get(path));
            blockSize = store.getBlockSize();
            availableBlocks = store.getUsableSpace() / blockSize;
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid path: " + path, e);
        }
    }

    @Implementation
    protected long getBlockSizeLong() {
        return blockSize;
    }

    @Implementation
    protected long getAvailableBlocksLong() {
        return availableBlocks;
    }
}
