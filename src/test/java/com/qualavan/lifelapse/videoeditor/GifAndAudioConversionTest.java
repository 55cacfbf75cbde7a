/*
 * Runs GifConverter and AudioConverter directly, without any activity, on the plain Application
 * set by Config. Each result is caught in an AtomicReference, because it arrives from the io
 * scheduler or from a converter callback. Each test waits through MediaFixtures, polling the main
 * looper until a success or an error has been stored, and then checks the output file.
 */
package com.qualavan.lifelapse.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import com.qualavan.lifelapse.model.mediaCodec.GifConverter;
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.AudioConverter;
import com.qualavan.lifelapse.model.mediaCodec.audioConverter.callback.IConvertCallback;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A GIF from the exported MP4 and an imported track converted to AAC, through the ffmpeg stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifAndAudioConversionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gifConverterMakesAGifOfTheVideoAndReportsItsPercent() throws Exception {
        // The clip lies in a folder whose name holds a space, as the app's "VIDEO_... 5" names can.
        File mp4 = MediaFixtures.copy("clip_a.mp4", new File(context.getCacheDir(), "VIDEO_1 5"));
        AtomicReference<GifConverter> done = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The converter emits itself when done, carrying its loaded flag, output path and percent.
        new GifConverter(context).extructGif(mp4.getPath())
                .subscribeOn(Schedulers.io())
                .subscribe(done::set, error::set);
        MediaFixtures.idleMainLooperUntil(() -> done.get() != null || error.get() != null);

        assertNull(error.get());
        assertTrue(done.get().getLoaded());
        File gif = new File(done.get().getOutputFile());
        assertEquals(new File(context.getCacheDir(), "temp.gif"), gif);
        // A GIF file starts with the six ASCII bytes of its signature, and GIF89a is the later of
        // the two versions.
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));
        // A percent above 0 shows that progress was reported along the way.
        assertTrue(done.get().getPercent() > 0);
    }

    @Test
    public void importedTrackIsConvertedNextToItselfEvenInAFolderNamedLikeItsExtension() throws Exception {
        // The folder is named like the extension, so the output name must change only the file's
        // extension: wav/tone.wav becomes wav/tone.aac.
        File wav = MediaFixtures.copy("tone.wav", new File(context.getCacheDir(), "wav"));
        AtomicReference<File> converted = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Only the outcome matters here, so onProgress does nothing.
        AudioConverter.INSTANCE.convert(wav.getPath(), wav.getName(), new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                converted.set(convertedFile);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(Exception e) {
                error.set(e);
            }
        });
        // Ends on whichever callback comes first.
        MediaFixtures.idleMainLooperUntil(() -> converted.get() != null || error.get() != null);

        assertNull(error.get());
        assertEquals(new File(wav.getParentFile(), "tone.aac"), converted.get());
        assertTrue(converted.get().length() > 0);
    }

    /** A track the metadata retriever can't read (an empty "bad.mp3") ends in onFailure, not in an exception out of convert. */
    @Test
    public void unreadableTrackEndsInOnFailure() throws Exception {
        File bad = new File(context.getCacheDir(), "bad.mp3");
        // createNewFile gives false for a file that already exists, so a leftover bad.mp3 fails
        // the test here.
        assertTrue(bad.createNewFile());
        AtomicReference<Exception> error = new AtomicReference<>();
        AudioConverter.INSTANCE.convert(bad.getPath(), bad.getName(), new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                // Any success fails the test, because an empty file must not convert.
                fail("converted " + convertedFile);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(Exception e) {
                error.set(e);
            }
        });
        // Passes only through onFailure. An exception thrown out of convert fails the test at the
        // call, and no callback at all ends in the 60-second timeout.
        MediaFixtures.idleMainLooperUntil(() -> error.get() != null);
    }
}
