// Stand-in for SiliCompressor (com.iceteck.silicompressorr, the app's fork with a SingleEmitter): only the
// members this app calls. compressVideo does not re-encode: it copies the source into destDir under a new
// VIDEO_*.mp4 name (the size and bitrate are not applied), succeeds the emitter with that path and returns it.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.reactivex.SingleEmitter;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight,
                                int bitrate, SingleEmitter<? super String> emitter) throws IOException {
        if (emitter.isDisposed()) return null;
        File destination = File.createTempFile("VIDEO_", ".mp4", new File(destinationDir));
        Files.copy(new File(videoFilePath).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String path = destination.getAbsolutePath();
        emitter.onSuccess(path);
        return path;
    }
}
