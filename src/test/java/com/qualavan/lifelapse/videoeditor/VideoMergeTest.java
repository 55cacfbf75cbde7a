package com.qualavan.lifelapse.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.facades.VideoBuilder;
import io.reactivex.processors.PublishProcessor;
import io.realm.Realm;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** E1: a video project's clips merged into one MP4, repeated until the 5 s loop minimum. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoMergeTest {
    @Test
    public void twoOneSecondClipsAreLoopedIntoOneSixSecondMp4() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        File dir = new File(context.getFilesDir(), "project");
        List<ProjectItem> items = Arrays.asList(
                new ProjectItem(1, MediaFixtures.copy("clip_a.mp4", dir).getPath()),
                new ProjectItem(1, MediaFixtures.copy("clip_b.mp4", dir).getPath()));
        File out = new File(context.getCacheDir(), "output1.mp4");
        PublishProcessor<Float> progress = PublishProcessor.create();
        List<Float> published = new ArrayList<>();
        progress.subscribe(published::add);

        Pair<Float, Integer> result = new VideoBuilder()
                .buildVideoProject(items, out, true, 5_000_000, progress).blockingGet();

        assertEquals(6f, result.first, 0.3f);
        assertEquals(3, (int) result.second);
        IsoFile merged = new IsoFile(out.getPath());
        MovieHeaderBox header = merged.getMovieBox().getMovieHeaderBox();
        List<String> handlers = new ArrayList<>();
        for (TrackBox track : merged.getMovieBox().getBoxes(TrackBox.class)) {
            handlers.add(track.getMediaBox().getHandlerBox().getHandlerType());
        }
        assertEquals(Arrays.asList("vide", "soun"), handlers);
        TrackBox video = merged.getMovieBox().getBoxes(TrackBox.class).get(0);
        assertEquals(6.0, (double) video.getTrackHeaderBox().getDuration() / header.getTimescale(), 0.3);
        assertTrue(published.get(published.size() - 1) >= 90f);
        merged.close();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
