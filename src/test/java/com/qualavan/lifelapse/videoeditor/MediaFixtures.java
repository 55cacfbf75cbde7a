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

/**
 * The ffmpeg-made clips under src/test/resources/videoeditor, and waiting for work that ends on the main looper. The clips
 * share one encoder setting, as a phone's camera records, so their sample descriptions match (c=red for a, blue for b):
 * ffmpeg -f lavfi -i color=c=red:s=64x64:r=10:d=1 -f lavfi -i sine=f=440:r=8000:d=1 -c:v libx264 -profile:v baseline
 * -pix_fmt yuv420p -g 10 -c:a aac -b:a 24k -ac 1 -write_btrt 0 -fflags +bitexact -map_metadata -1 clip_a.mp4
 */
public final class MediaFixtures {
    private MediaFixtures() {
    }

    public static File copy(String name, File dir) throws IOException {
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
