/*
 * Drives the video editor and the photo editor under Robolectric with native graphics, and checks
 * the files they write with IsoFile and with ffprobe run from the PATH. Most video tests start
 * from openVideoProject, which uses the DAOs to create a video project with two fixture clips,
 * opens it from the project grid and returns the editor once its VideoView has a file. The helpers
 * tap and done press entries in the editor's lists and its audio player. await turns a DAO Single
 * into its value by idling the main looper. Tracks serves one imported track to the editor's
 * picker.
 */
package com.qualavan.lifelapse.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.lifelapse.R;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.model.entities.AspectRatio;
import com.qualavan.lifelapse.model.entities.AudioStatus;
import com.qualavan.lifelapse.model.entities.Filter;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectAudio;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.facades.VideoBuilder;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.projects.Fixtures;
import com.qualavan.lifelapse.start.HomeFlowTest;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.activities.ShareActivity;
import com.qualavan.lifelapse.view.activities.editor.EditorActivity;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity;
import com.qualavan.lifelapse.view.activities.store.StoreActivity;
import com.qualavan.lifelapse.view.adapters.ProjectItemsRecyclerAdapter;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A video project opened in the editor, its effects and music chosen, exported to the share chooser, saved to the gallery; the GIF gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorExportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only after the editor has opened and pointed its VideoView at the effect file, so
     * callers can read the cache files at once.
     */
    private EditorActivity openVideoProject() throws Exception {
        // Waits for the example project before creating the test's own project.
        Fixtures.awaitExampleProject();
        Project project = await(ProjectDao.createProject());
        project.setType(ProjectItemsType.VIDEO);
        project.setAudio(ProjectAudio.getOriginal());
        await(ProjectDao.updateProject(project));
        File dir = new File(app.getFilesDir(), "clips");
        // Saves the two clips in order, a then b, as video items of the new project; both clips
        // are copied into the clips folder first.
        await(ProjectItemsDao.saveVideoItem(project.getId(), MediaFixtures.copy("clip_a.mp4", dir).getPath()));
        await(ProjectItemsDao.saveVideoItem(project.getId(), MediaFixtures.copy("clip_b.mp4", dir).getPath()));
        // Play in the project's grid, once the clips' thumbnails are in, opens the editor.
        LaunchApp.Driver driver = new LaunchApp.Driver();
        // The grid is opened for the new project through the same extra that the editor later
        // exposes through getIntent.
        driver.launch(ProjectItemsActivity.class, new Intent(app, ProjectItemsActivity.class).putExtra("BaseActivityProjectId", project.getId()));
        Activity grid = driver.settle();
        ProjectItemsRecyclerAdapter cards = (ProjectItemsRecyclerAdapter) ((RecyclerView) grid.findViewById(R.id.projectItemsScreenItems)).getAdapter();
        // Polls until the adapter lists exactly the two saved clips and is no longer loading.
        MediaFixtures.idleMainLooperUntil(() -> cards.getItemCount() == 2 && !cards.isLoading());
        grid.findViewById(R.id.projectItemsScreenPlayImage).performClick();
        EditorActivity editor = (EditorActivity) driver.settle();
        VideoView video = editor.findViewById(R.id.videoView);
        MediaFixtures.idleMainLooperUntil(() -> shadowOf(video).getVideoURIString() != null);
        // The editor plays output_effect<id>.mp4, while the merged clips are in output<id>.mp4,
        // which the next test reads.
        assertEquals(new File(app.getCacheDir(), "output_effect" + project.getId() + ".mp4").getPath(),
                shadowOf(video).getVideoURIString());
        return editor;
    }

    @Test
    public void videoProjectOpensAndItsClipsAreMergedIntoOneLongerMp4() throws Exception {
        EditorActivity editor = openVideoProject();
        // The id comes back from the editor's intent, since openVideoProject returns only the
        // activity.
        File merged = new File(app.getCacheDir(), "output" + editor.getIntent().getLongExtra("BaseActivityProjectId", 0) + ".mp4");
        try (IsoFile iso = new IsoFile(merged.getPath())) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // Duration over timescale gives seconds: for example, 50000 at timescale 10000 is 5.0
            // s. Two unlooped 1-second fixture clips would give only 2 s.
            assertTrue((double) header.getDuration() / header.getTimescale() >= 5);
        }
        // Looped to the 5 s minimum; the joined tracks decode: ffprobe finds each codec's parameters.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height",
                "-of", "csv=p=0", merged.getPath()).redirectErrorStream(true).start();
        // With csv=p=0 there is one line per stream: the 64x64 H.264 video, then the AAC audio
        // with no size. redirectErrorStream mixes any error text into the output, so an error
        // fails this equality.
        assertEquals("h264,64,64\naac", new String(probe.getInputStream().readAllBytes()).trim());
    }

    /** A video project whose only clip is gone: the merge ends with an error, looped or not, instead of running forever. */
    @Test
    public void mergingAVideoProjectWhoseClipIsGoneEndsWithAnError() throws Exception {
        Fixtures.awaitExampleProject();
        Project project = await(ProjectDao.createProject());
        // The item is built but never saved, and its file is never created.
        ProjectItem gone = new ProjectItem(project.getId(), new File(app.getFilesDir(), "clips/gone.mp4").getPath());
        // Runs the same missing-clip merge once without looping and once with looping, using a
        // fresh observer each time.
        for (boolean canLoop : new boolean[]{false, true}) {
            // Runs on the io scheduler and is watched by a TestObserver.
            TestObserver<Pair<Float, Integer>> merge = new VideoBuilder().buildVideoProject(Collections.singletonList(gone),
                    new File(app.getCacheDir(), "output" + project.getId() + ".mp4"), canLoop, 5000000, PublishProcessor.create())
                    .subscribeOn(Schedulers.io()).test();
            // The 10-second limit means a merge that never ends fails assertError instead of
            // hanging the test.
            merge.awaitDone(10, TimeUnit.SECONDS);
            merge.assertError(IllegalStateException.class);
        }
    }

    /** Filter, aspect, a built-in track, then an imported track (pro: the referral trial, started as a referred user starts it) that ffmpeg converts. */
    @Test
    public void filterAspectAndMusicAreAppliedAndAnImportedTrackIsConvertedFirst() throws Exception {
        // Goes through the referral flow on its own driver before the project is created, so the
        // editor opens for a pro user.
        HomeFlowTest.continueReferral(new LaunchApp.Driver());
        Robolectric.setupContentProvider(Tracks.class, "tracks");
        // Puts tone.wav where Tracks.openFile reads it.
        MediaFixtures.copy("tone.wav", app.getFilesDir());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity editor = openVideoProject();
        // The menu entry decides what listFilter shows. Entry 2 lists the filters, indexed by
        // Filter ordinal, entry 1 lists the aspect ratios, and entry 0 lists the music.
        tap(editor, R.id.listEditorScreenMenu, 2);
        tap(editor, R.id.listFilter, Filter.Noir.ordinal());
        tap(editor, R.id.listEditorScreenMenu, 1);
        tap(editor, R.id.listFilter, AspectRatio._1to1.ordinal());
        tap(editor, R.id.listEditorScreenMenu, 0);
        // Music position 3 is a built-in track, and done waits for it to be built in.
        tap(editor, R.id.listFilter, 3);
        done(editor);

        // Music position 0 opens a content picker instead of a track.
        tap(editor, R.id.listFilter, 0);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the Tracks row as the picked item, and done then waits for it to be converted.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://tracks/1")));
        done(editor);
        // The converted copy lies in the external cache, next to where the import is placed.
        assertTrue(new File(app.getExternalCacheDir(), "tone.aac").length() > 0);

        long id = editor.getIntent().getLongExtra("BaseActivityProjectId", 0);
        // Closing the editor saves the choices, and the stored audio status turning ADD shows the
        // save has landed.
        editor.findViewById(R.id.editorScreenCloseImage).performClick();
        Supplier<Project> stored = () -> Realm.getDefaultInstance().where(Project.class).equalTo("id", id).findFirst();
        MediaFixtures.idleMainLooperUntil(() -> stored.get().getAudio().getStatus() == AudioStatus.ADD);
        assertEquals(Filter.Noir, stored.get().getFilter());
        assertEquals(AspectRatio._1to1, stored.get().getAspectRatio());
        // The project keeps the path of the imported .wav, not of the .aac made from it.
        assertEquals(new File(app.getExternalCacheDir(), "tone.wav").getPath(), stored.get().getAudio().getPath());
    }

    /**
     * Clicks the item at an adapter position of one of the editor's RecyclerViews.
     */
    private static void tap(EditorActivity editor, int list, int position) {
        RecyclerView view = editor.findViewById(list);
        // A very wide exact size lays out every item. findViewHolderForAdapterPosition gives null
        // for positions that are not laid out, and the click would then throw a
        // NullPointerException.
        view.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 20000, 400);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The player's done button (ButterKnife takes no click until the main looper has run): the track is built in. */
    private static void done(EditorActivity editor) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.audioPlayerViewDone).performClick();
        View progress = editor.findViewById(R.id.progressBar);
        // The progress bar must show right after the click, which proves a build started; the wait
        // then ends when it is gone.
        assertEquals(View.VISIBLE, progress.getVisibility());
        MediaFixtures.idleMainLooperUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void exportWithoutProOffersTheStoreThenSharesTheWatermarkedVideoWithSaveToGallery() throws Exception {
        EditorActivity editor = openVideoProject();
        // For a user who is not pro, the editor shows the watermark.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editorScreenWatermarkImage).getVisibility());
        editor.findViewById(R.id.buttonExport).performClick();
        // Export first opens the store for a result instead of sharing.
        Intent store = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());

        // Cancelling the store still lets the export go on, with the watermark kept.
        shadowOf(editor).receiveResult(store, Activity.RESULT_CANCELED, null);
        Intent[] started = {null};
        // The array cell lets the lambda keep the first activity started after the store result.
        // Each poll takes the next started intent until one appears.
        MediaFixtures.idleMainLooperUntil(() -> started[0] != null || (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // The first initial intent of the chooser is the save-to-gallery entry served by
        // ShareActivity.
        Intent save = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(ShareActivity.class.getName(), save.getComponent().getClassName());
        long id = editor.getIntent().getLongExtra("BaseActivityProjectId", 0);
        // The file to share travels in the BaseActivitySharePath extra.
        File video = new File(save.getStringExtra("BaseActivitySharePath"));
        assertEquals(new File(app.getCacheDir(), "output_effect" + id + ".mp4"), video);
        // As long as the merged clips, with their sound.
        assertEquals("h264,aac", probe(video, "stream=codec_name").replace("\n", ","));
        // The exported video may differ from the merged clips by at most 0.15 s.
        assertEquals(Double.parseDouble(probe(new File(app.getCacheDir(), "output" + id + ".mp4"), "format=duration")),
                Double.parseDouble(probe(video, "format=duration")), 0.15);

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not run started activities, so ShareActivity is built directly from the
        // chooser's save intent.
        Robolectric.buildActivity(ShareActivity.class, save).setup();
        // Saving reports through a toast, which the test waits for.
        MediaFixtures.idleMainLooperUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.save_item_successful), ShadowToast.getTextOfLatestToast());
        // Robolectric's media store has the row, published, and its file holds the video.
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.IS_PENDING}, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{save.getStringExtra("BaseActivityShareFilename") + ".mp4"}, null)) {
            assertTrue(row.moveToFirst());
            // IS_PENDING 0 means the row has been published.
            assertEquals(0, row.getInt(1));
            // Byte equality shows the gallery file is a copy of the exported video.
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(row.getString(0)).toPath()));
        }
    }

    /** What ffprobe reads of the entries of a file, one value a line. */
    public static String probe(File file, String entries) throws Exception {
        // Unlike the probe in the merge test, error output is not merged here, so only the values
        // come back. With -v error, a failed probe gives an empty string.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).start();
        return new String(probe.getInputStream().readAllBytes()).trim();
    }

    /** GIF export is pro; a free user who picks GIF in the photo editor's export dialog is sent to the store. */
    @Test
    public void gifExportWithoutProOpensTheStore() throws Exception {
        // Permissions are granted before the editor opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Fixtures.awaitExampleProject();
        Project project = await(ProjectDao.createProject());
        project.setType(ProjectItemsType.PHOTO);
        await(ProjectDao.updateProject(project));
        File frame = new File(app.getFilesDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            // Writes a 40x30 PNG so the photo project has a frame to show.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The item is tied to the project and given the PNG's path, then stored through
        // updateItem.
        ProjectItem item = new ProjectItem(project.getId(), false);
        item.setFilePath(frame.getPath());
        await(ProjectItemsDao.INSTANCE.updateItem(item));
        Intent intent = new Intent(app, PhotoEditorActivity.class).putExtra("BaseActivityProjectId", project.getId());
        // setup runs the activity through resume, and the idle lets its loading finish.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.buttonExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the export dialog opened by the click, and bt_gif is its GIF
        // choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_gif).performClick();
        Intent store = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        // Runs after every test in this class.
        LaunchApp.forgetFileProviderRoots();
    }

    /**
     * Subscribes on the calling thread and idles the main looper until a value is stored. An error
     * has no handler here, so the wait then ends only at the 60-second timeout in
     * idleMainLooperUntil.
     */
    private static <T> T await(Single<T> single) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        single.subscribe(result::set);
        MediaFixtures.idleMainLooperUntil(() -> result.get() != null);
        return result.get();
    }

    /** A music app's provider: one track, tone.wav in the files folder. */
    public static class Tracks extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, the projection and the selection, and always returns one row whose
         * display name is tone.wav.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"tone.wav"});
            return cursor;
        }
        /**
         * Ignores the URI and the mode, and always opens tone.wav from the files folder for
         * reading only.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "tone.wav"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * insert, update and delete change nothing, and getType gives null.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }
}
