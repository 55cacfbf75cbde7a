package com.qualavan.lifelapse.videoeditor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The ffmpeg-made clips under src/test/resources/videoeditor, and waiting for work that ends on the main looper. */
final class MediaFixtures {
    private MediaFixtures() {
    }

    static File copy(String name, File dir) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = MediaFixtures.class.getResourceAsStream("/videoeditor/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    static void idleMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
