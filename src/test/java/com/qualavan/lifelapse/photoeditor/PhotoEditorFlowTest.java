/*
 * Drives the photo editor end to end: each test seeds a three-frame photo project, opens Home on
 * its Projects tab, taps that project's card and builds the PhotoEditorActivity that the tap
 * started. Taps on the editor menu, timeline, seek bars and preview then change presenter state.
 * leave() pauses and stops the editor and polls the project store until the saved project matches.
 * Waiting goes through idleUntil, which advances the main looper clock and also sleeps in real
 * time, so that work on other threads can finish too. open sets projectId, controller and editor,
 * and close reads them to shut the editor down and delete the project after every test.
 */
package com.qualavan.lifelapse.photoeditor;

import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.BLUE;
import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.GREEN;
import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.Adjustments;
import com.qualavan.lifelapse.model.entities.AspectRatio;
import com.qualavan.lifelapse.model.entities.Filter;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectAudio;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.TiltParams;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences;
import com.qualavan.lifelapse.model.store.sp.VideoQualitySharedPreferences;
import com.qualavan.lifelapse.start.HomeFlowTest;
import com.qualavan.lifelapse.videoeditor.EditorExportTest;
import com.qualavan.lifelapse.videoeditor.MediaFixtures;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorPresenter;
import com.qualavan.lifelapse.view.activities.photoeditor.custom.PhotoTextureRender;
import com.qualavan.lifelapse.view.activities.photoeditor.custom.PhotoTextureView;
import com.qualavan.lifelapse.view.activities.store.StoreActivity;
import com.qualavan.lifelapse.view.adapters.EditorMenuAdapter;
import com.qualavan.lifelapse.view.adapters.ProjectsAdapter;
import com.qualavan.lifelapse.view.adapters.TimelineAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The photo editor through PhotoEditorActivity: a photo project of three frames opened from the Projects tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorFlowTest {
    /**
     * Loaded by name in open, and used both as the launched class and as the intent's component.
     */
    private static final String HOME = "com.qualavan.lifelapse.view.activities.academy.HomeActivity";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the project that open seeds; close deletes it after each test.
     */
    private long projectId;
    /**
     * Tests that rebuild the editor from its own intent replace both controller and editor, so
     * close always shuts down the editor that is current.
     */
    private ActivityController<PhotoEditorActivity> controller;
    private PhotoEditorActivity editor;

    /** Closes the editor (its slideshow timer and players) and removes the project from the process-wide store. */
    @After
    public void close() throws Exception {
        LaunchApp.forgetFileProviderRoots();
        if (controller != null) {
            // The lifecycle steps only go forward from the current state: a test that ended in
            // leave() is already stopped, so it is not paused or stopped again and only destroy
            // runs.
            Lifecycle.State state = editor.getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            controller.destroy();
        }
        // The project is removed inside the same runRxInLine and reset bracket that open puts
        // around its store writes; blockingAwait holds the teardown until the removal completes.
        EditorTestSupport.runRxInLine();
        ProjectDao.removeProject(projectId).blockingAwait();
        EditorTestSupport.reset();
    }

    /**
     * The speed is stored on the project before the editor opens, so the editor reads it with the
     * rest of the project; tests here pass 45 or 8.
     */
    private void open(int speed) throws Exception {
        EditorTestSupport.runRxInLine();
        // The frames are stored in the order RED, GREEN, BLUE, so paths() later returns them by
        // position: index 0 is the RED frame and index 2 the BLUE one.
        Project project = EditorTestSupport.photoProject(app.getFilesDir(), RED, GREEN, BLUE);
        project.setSpeed(speed);
        ProjectDao.updateProject(project).blockingGet();
        EditorTestSupport.reset();
        projectId = project.getId();
        LaunchApp.Driver driver = new LaunchApp.Driver();
        // ProjectsFragmentOpening makes Home show its Projects tab, whose listProjects list is
        // looked up once the driver settles.
        driver.launch(Class.forName(HOME).asSubclass(Activity.class), new Intent().setClassName(app, HOME).putExtra("ProjectsFragmentOpening", true));
        RecyclerView list = driver.settle().findViewById(R.id.listProjects);
        ProjectsAdapter projects = (ProjectsAdapter) list.getAdapter();
        int[] row = {-1};
        // The list may not hold the project yet, so the scan repeats. It runs from the last row
        // down and stops at the match, leaving -1 in row[0] when the project is absent. row is a
        // one-element array because a lambda cannot assign a local.
        idleUntil(() -> {
            for (row[0] = projects.getItemCount() - 1; row[0] >= 0 && projects.getProjectId(row[0]) != projectId; row[0]--) { }
            return row[0] >= 0;
        });
        // The card's click starts the editor; its intent is taken from the application shadow and
        // built with setup(), which takes the activity through create, start and resume.
        list.findViewHolderForAdapterPosition(row[0]).itemView.findViewById(R.id.projectRecyclerElementCard).performClick();
        controller = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        editor = controller.get();
        // The editor counts as ready once the presenter has published the first frame's bitmap.
        idleUntil(() -> editor.getPresenter().getImageSource().getValue() != null);
    }

    /** Leaves the editor and waits until the store holds the project as saved on the way out. */
    private void leave(Predicate<Project> saved) {
        // The editor saves on the way out, and the save reaches the store asynchronously, hence
        // the polling.
        controller.pause().stop();
        // Each poll runs a fresh getProjectById, so the predicate sees the latest stored state;
        // the test fails if idleUntil's limit passes first.
        idleUntil(() -> saved.test(db(ProjectDao.getProjectById(projectId))));
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Reads the project's frames in their stored order, with the same false, -1, -1 arguments
        // that Fixtures.items passes.
        for (ProjectItem item : db(ProjectItemsDao.getAllProjectItems(projectId, false, -1, -1))) paths.add(item.getFilePath());
        return paths;
    }

    private <T> T db(Single<T> query) {
        // The value is caught in an AtomicReference because the Single may emit off the test
        // thread; a query that never emits leaves idleUntil to fail its assertion.
        AtomicReference<T> result = new AtomicReference<>();
        query.subscribe(result::set);
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    private void idleUntil(BooleanSupplier done) {
        // At most 500 rounds of 20 ms, which is about 10 s of looper time plus 10 s of real sleep.
        // The final assertTrue checks once more, so a condition met in the last round still
        // passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) idle(20);
        assertTrue(done.getAsBoolean());
    }

    private static void idle(int millis) {
        // idleFor advances the main looper's clock and runs the tasks that fall due in that span.
        // The real sleep gives worker threads the same time, so looper timers and background work
        // both move forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of a list in the editor: by adapter id, or by position when id is negative. */
    private View tap(int listId, long id, int position) {
        // position is where the search starts; with id >= 0 it moves forward until the adapter's
        // item id equals id, so id 2 searched from 0 stops at the first row whose id is 2.
        RecyclerView list = editor.findViewById(listId);
        while (id >= 0 && list.getAdapter().getItemId(position) != id) position++;
        // Scrolling and then idling lets the list lay out and bind the row, so
        // findViewHolderForAdapterPosition returns it; the idle after the click lets the click's
        // effects run before the caller checks them.
        list.scrollToPosition(position);
        idle(150);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idle(150);
        return row;
    }

    private void menu(int action) {
        // Editor menu rows are found by action id, starting the search at row 0.
        tap(R.id.listEditorMenu, action, 0);
    }

    @Test
    public void slideshowPlaysPausesAndEverySixthPlayOpensTheStore() throws Exception {
        // Looping is switched off before the editor opens; the loop below relies on each play
        // ending, which shows as getTimerTask() becoming null.
        OptionsSharedPreferences.setLoopOptions(app, false);
        open(45);
        assertEquals(3, editor.getPresenter().getProjectItemArrayList().size());
        Bitmap first = editor.getPresenter().getImageSource().getValue();
        View play = editor.findViewById(R.id.photoEditorScreenPlayBtn);
        play.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editorScreenPauseView).getVisibility());
        // Playback shows as the presenter's bitmap changing away from the first frame; references
        // are compared, not pixels.
        idleUntil(() -> editor.getPresenter().getImageSource().getValue() != first);
        editor.findViewById(R.id.editorScreenPauseView).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        Bitmap paused = editor.getPresenter().getImageSource().getValue();
        // 1.5 s of looper and real time without a new bitmap shows that the pause holds, while the
        // timer task stays set, unlike after a play has ended.
        idle(1500);
        assertSame(paused, editor.getPresenter().getImageSource().getValue());
        assertNotNull(editor.getTimerTask());

        for (int i = 0; i < 5; i++) {
            // The first tap resumes the paused show; the others are plays 2 to 5.
            play.performClick();
            idleUntil(() -> editor.getTimerTask() == null);
        }
        // Five taps have started no activity; the sixth tap below starts StoreActivity for a
        // result.
        assertNull(shadowOf(editor).getNextStartedActivity());
        play.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void filterAndAspectAreShownAndKept() throws Exception {
        open(45);
        menu(EditorMenuAdapter.ID_ACTION_FILTER);
        // The filter row is the one with adapter id 2, matching Filter.values()[2] checked below;
        // the aspect row is found by the ordinal of _1to1.
        tap(R.id.filterList, 2, 0);
        menu(EditorMenuAdapter.ID_ACTION_ASPECT);
        tap(R.id.aspectList, AspectRatio._1to1.ordinal(), 0);
        // The presenter exposes the filter as its shader, so shaders are compared here, while the
        // store keeps the Filter itself.
        assertEquals(Filter.values()[2].getShader(), editor.getPresenter().getFilterParams().getValue().getFilter());
        leave(stored -> stored.getFilter() == Filter.values()[2] && stored.getAspectRatio() == AspectRatio._1to1);
    }

    /** Reopened, the project shows the filter and aspect ratio it was left with (which leaving then keeps). */
    @Test
    public void reopenedProjectShowsItsFilterAndAspect() throws Exception {
        // Reuses the previous test to set the filter and aspect and to leave; the editor is then
        // destroyed and rebuilt from its own intent, as happens when the project is reopened.
        filterAndAspectAreShownAndKept();
        controller.destroy();
        controller = Robolectric.buildActivity(PhotoEditorActivity.class, editor.getIntent()).setup();
        editor = controller.get();
        // The wait uses equals on all three FilterParams fields, so it ends only when the reopened
        // presenter shows 1, 1 and the third filter's shader.
        PhotoEditorPresenter.FilterParams kept = new PhotoEditorPresenter.FilterParams(1, 1, Filter.values()[2].getShader());
        idleUntil(() -> kept.equals(editor.getPresenter().getFilterParams().getValue()));
    }

    /** Reopened with full HD frames, the project takes the full HD video size (1080 x 1920), not the smallest (720 x 1280). */
    @Test
    public void fullHdFramesChooseTheFullHdVideoSize() throws Exception {
        // The sizes that the camera's first start stores (its full HD and 720p video sizes).
        VideoQualitySharedPreferences.setVideoQualityParams(app, new HashSet<>(Arrays.asList("1920:1080", "1280:720")));
        // After open, each frame file is overwritten with a 1920 x 1080 PNG, so only the editor
        // rebuilt below sees full HD frames.
        open(45);
        for (String path : paths()) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        controller.destroy();
        controller = Robolectric.buildActivity(PhotoEditorActivity.class, editor.getIntent()).setup();
        editor = controller.get();
        // Waiting for an image width of 1920 keeps the test from reading params that were worked
        // out from the old 320-wide frames.
        idleUntil(() -> editor.getPresenter().getProjectParams().getValue() != null
                && editor.getPresenter().getProjectParams().getValue().getImageWidth() == 1920);
        PhotoEditorPresenter.ProjectParams params = editor.getPresenter().getProjectParams().getValue();
        // The frames are 1920 x 1080, but the video is expected at 1080 x 1920, with width and
        // height swapped.
        assertEquals(1080, params.getVideoWidth());
        assertEquals(1920, params.getVideoHeight());
    }

    @Test
    public void chosenTrackIsPreviewedPlayedWithTheSlideshowAndKept() throws Exception {
        open(45);
        // The test expects row 2 of the music list to hold the default track at index 2; leaving
        // compares them by name.
        ProjectAudio track = ProjectAudio.Companion.getDefaultAudios(false).get(2);
        menu(EditorMenuAdapter.ID_ACTION_MUSIC);
        // The row is tapped by position (id -1), then a click on its audioElementLayout opens the
        // audio player for a preview.
        tap(R.id.musicList, -1, 2).findViewById(R.id.audioElementLayout).performClick();
        idle(100);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioPlayer).getVisibility());
        editor.findViewById(R.id.audioPlayerViewDone).performClick();

        editor.findViewById(R.id.photoEditorScreenPlayBtn).performClick();
        // Pressing play must also start the editor's player, which plays the chosen track along
        // with the slideshow.
        idleUntil(() -> editor.getPlayer() != null && editor.getPlayer().isPlaying());
        leave(stored -> stored.getAudio().getName().equals(track.getName()));
    }

    @Test
    public void speedBoomerangAndReverseReachTheSlideshowAndTheStore() throws Exception {
        open(45);
        List<String> before = paths();
        menu(EditorMenuAdapter.ID_ACTION_SPEED);
        SeekBar speed = editor.findViewById(R.id.speedSeekbar);
        // The listener is called directly with fromUser true, as a drag would call it; progress 50
        // is expected to give a frame time of 200 and a stored speed of 49.
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 50, true);
        assertEquals(200, editor.getPresenter().getFrameTime());
        menu(EditorMenuAdapter.ID_ACTION_BOOMERANG);
        editor.findViewById(R.id.boomerangSwitch).performClick();
        idle(100);
        // With boomerang on, the loop message is expected to show 5.0 at this speed.
        assertTrue(((TextView) editor.findViewById(R.id.editorScreenLoopMsg)).getText().toString().contains("5.0"));
        menu(EditorMenuAdapter.ID_ACTION_REVERSE);
        idle(100);
        // Reverse rewrites the stored order without a wait: the third frame comes first and the
        // first comes last.
        assertEquals(Arrays.asList(before.get(2), before.get(1), before.get(0)), paths());
        // Tilt is pro: a free user's tilt is not kept.
        menu(EditorMenuAdapter.ID_ACTION_TILT);
        slide(R.id.tiltSeekbar, 60);
        // The presenter still takes a free user's tilt (angle 15 from progress 60), but the stored
        // project is expected to keep angle 0.
        idleUntil(() -> editor.getPresenter().getTilt().getValue().getAngle() == 15f);
        leave(stored -> stored.getSpeed() == 49 && stored.isBoomerang() && stored.getTilt().getAngle() == 0f);
    }

    private void slide(int seekBar, int progress) {
        SeekBar bar = editor.findViewById(seekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private void touch(View view, long downTime, int action, float x) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. y is fixed
        // at 100, and one downTime is shared by every event of a gesture. The 60 ms idle after
        // each event advances uptimeMillis, so events are 60 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    /** As a pro user (the referral trial, started as a referred user starts it). */
    @Test
    public void adjustmentsTiltAndPanReachThePreviewAreKeptAndADoubleTapResetsThem() throws Exception {
        // The trial is started before open, so the editor opens as pro and tilt and adjustments
        // are kept.
        HomeFlowTest.continueReferral(new LaunchApp.Driver());
        open(45);
        menu(EditorMenuAdapter.ID_ACTION_ADJUST);
        editor.findViewById(R.id.adjustContrast).performClick();
        // Contrast progress 80 is expected to give 1.3, checked below; Done closes the adjustment
        // panel.
        slide(R.id.adjustmentSeekbar, 80);
        editor.findViewById(R.id.adjustmentDone).performClick();
        menu(EditorMenuAdapter.ID_ACTION_TILT);
        slide(R.id.tiltSeekbar, 60);
        PhotoTextureView preview = editor.findViewById(R.id.textureView);
        PhotoTextureRender render = preview.getRen();
        // Tilt progress 60 should reach the renderer as angle 15 with a scale above 1.3; the test
        // waits because the renderer receives them later.
        idleUntil(() -> render.get_angle() == 15f && render.get_scale() > 1.3f);
        long down = SystemClock.uptimeMillis();
        // A 50 px horizontal drag, from x 100 to 150, pans the preview by dx 0.05; y does not
        // change, so dy stays 0.
        touch(preview, down, MotionEvent.ACTION_DOWN, 100);
        touch(preview, down, MotionEvent.ACTION_MOVE, 150);
        touch(preview, down, MotionEvent.ACTION_UP, 150);
        assertEquals(0.05f, render.get_dx(), 1e-4f);
        TiltParams tilt = editor.getPresenter().getTilt().getValue();
        Adjustments adjustments = editor.getPresenter().getAdjustments().getValue();
        // The presenter's tilt holds the pan, the angle and the renderer's current scale, and
        // leave waits until the store holds an equal tilt and equal adjustments.
        assertEquals(new TiltParams(0.05f, 0f, 15f, render.get_scale()), tilt);
        assertEquals(1.3f, adjustments.getContrast(), 1e-4f);
        leave(stored -> tilt.equals(stored.getTilt()) && adjustments.equals(stored.getAdjustments()));

        // Back in the foreground, a tap at x 100 is followed by a second down 120 ms of looper
        // time later, a double tap. It resets adjustments and tilt to their defaults and the
        // renderer's angle to 0.
        controller.start().resume();
        down = SystemClock.uptimeMillis();
        touch(preview, down, MotionEvent.ACTION_DOWN, 100);
        touch(preview, down, MotionEvent.ACTION_UP, 100);
        down = SystemClock.uptimeMillis();
        touch(preview, down, MotionEvent.ACTION_DOWN, 100);
        assertEquals(new Adjustments(), editor.getPresenter().getAdjustments().getValue());
        assertEquals(new TiltParams(), editor.getPresenter().getTilt().getValue());
        assertEquals(0f, render.get_angle(), 0f);
    }

    private TimelineAdapter timeline() {
        return (TimelineAdapter) ((RecyclerView) editor.findViewById(R.id.timelineList)).getAdapter();
    }

    private View popup(int button) {
        // Tapping timeline row 0 opens its menu, and the button opens a sheet. The newest
        // fragment, the last one in the manager's list, is taken to be that DialogFragment.
        tap(R.id.timelineList, -1, 0);
        timeline().getActiveMenu().findViewById(button).performClick();
        idle(100);
        return ((DialogFragment) editor.getSupportFragmentManager().getFragments().get(editor.getSupportFragmentManager().getFragments().size() - 1)).requireView();
    }

    /** Waits until the project's frames in the store are these paths, in order; null stands for a new copy. */
    private List<String> stored(String... expected) {
        List<String> paths = new ArrayList<>();
        // Polls up to 100 times at 50 ms. paths starts empty, so the first check fails unless
        // nothing is expected; the assertion message shows the last read.
        for (int i = 0; i < 100 && !matches(paths, expected); i++) {
            idle(50);
            paths = paths();
        }
        assertTrue(paths.toString(), matches(paths, expected));
        return paths;
    }

    private static boolean matches(List<String> paths, String... expected) {
        if (paths.size() != expected.length) return false;
        for (int i = 0; i < expected.length; i++) {
            // A null slot matches any path that is not among the expected paths, meaning a newly
            // made frame; a non-null slot needs that exact path. For example, (red, null, green,
            // blue) accepts [red, X, green, blue] only when X is none of red, green or blue.
            if (expected[i] == null ? Arrays.asList(expected).contains(paths.get(i)) : !expected[i].equals(paths.get(i))) return false;
        }
        return true;
    }

    @Test
    public void timelineDuplicateMoveFreezeAndDeleteAreStored() throws Exception {
        open(8);
        List<String> frames = paths();
        String red = frames.get(0), green = frames.get(1), blue = frames.get(2);
        View duplicate = popup(R.id.button_duplicate);
        // Duplicating row 0 (red) with next_frame_box checked puts the copy right after it, and
        // its path is kept as copy.
        duplicate.findViewById(R.id.next_frame_box).performClick();
        duplicate.findViewById(R.id.button_duplicate_on_modal).performClick();
        String copy = stored(red, null, green, blue).get(1);

        // Moving row 0 (red) by 3 leaves it at index 2: [copy, green, red, blue].
        View move = popup(R.id.button_move_frames);
        ((EditText) move.findViewById(R.id.number_to_move_edit)).setText("3");
        move.findViewById(R.id.button_move_on_modal).performClick();
        stored(copy, green, red, blue);

        // A one-second freeze of row 0 (copy) is expected to add one new frame in front of it.
        popup(R.id.button_freeze).findViewById(R.id.freeze_1second).performClick();
        stored(null, copy, green, red, blue);

        // Deleting row 0 removes that new frame, which leaves four frames again.
        tap(R.id.timelineList, -1, 0);
        timeline().getActiveMenu().findViewById(R.id.button_delete).performClick();
        stored(copy, green, red, blue);
    }

    @Test
    public void aTimelineSheetClosesWhenTheEditorIsRecreatedAroundIt() throws Exception {
        open(8);
        popup(R.id.button_freeze);
        // recreate rebuilds the activity while the freeze sheet is showing, and controller.get()
        // then returns the new instance.
        controller.recreate();
        editor = controller.get();
        idle(100);
        for (Object fragment : editor.getSupportFragmentManager().getFragments()) assertFalse(fragment instanceof DialogFragment);
    }

    private void export(int choice) {
        // After the wait, tv_pro is expected visible, so the dialog offers pro to a free user; the
        // choice opens StoreActivity for a result, which is answered with RESULT_CANCELED.
        idle(800);
        editor.findViewById(R.id.buttonExport).performClick();
        idle(100);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_pro).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Intent store = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        shadowOf(editor).receiveResult(store, Activity.RESULT_CANCELED, null);
    }

    /** Export, then a choice in the export dialog, as a pro user (no store on the way). */
    private void choose(int choice) {
        idle(800);
        editor.findViewById(R.id.buttonExport).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Waits for the share chooser of the type and gives the file that it shares (its Save to gallery entry names it). */
    private File shared(String type) {
        Intent[] chooser = {null};
        idleUntil(() -> {
            // Started activities are drained in order until a chooser turns up, and the others are
            // dropped. It returns false while none is queued, so idleUntil keeps polling.
            while (chooser[0] == null || !Intent.ACTION_CHOOSER.equals(chooser[0].getAction())) {
                if ((chooser[0] = shadowOf(editor).getNextStartedActivity()) == null) return false;
            }
            return true;
        });
        // EXTRA_INTENT carries the share intent whose type is checked, and the first
        // EXTRA_INITIAL_INTENTS entry carries the file path.
        assertEquals(type, ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return new File(((Intent) chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra("BaseActivitySharePath"));
    }

    /** As a pro user (the referral trial): an imported track (0.3 s, repeated more often than the sound decoder has buffers) is converted on ffmpeg's thread, then the slideshow is shared as an MP4 of its length with that sound throughout, and as a GIF. */
    @Test
    public void videoWithAnImportedTrackAndGifExportsAreShared() throws Exception {
        HomeFlowTest.continueReferral(new LaunchApp.Driver());
        Robolectric.setupContentProvider(EditorExportTest.Tracks.class, "tracks");
        MediaFixtures.copy("tone.wav", app.getFilesDir());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open(45);
        menu(EditorMenuAdapter.ID_ACTION_MUSIC);
        // Music row 0 asks for a track by ACTION_GET_CONTENT instead of previewing a bundled one.
        tap(R.id.musicList, -1, 0);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://tracks/1")));
        idle(100);
        editor.findViewById(R.id.audioPlayerViewDone).performClick();

        choose(R.id.bt_video);
        File video = shared("video/*");
        // The imported track is expected as a non-empty tone.aac in the external cache.
        assertTrue(new File(app.getExternalCacheDir(), "tone.aac").length() > 0);
        assertEquals("video\naudio", EditorExportTest.probe(video, "stream=codec_type"));
        // frames / fps x passes
        String[] durations = EditorExportTest.probe(video, "stream=duration").split("\n");
        // durations[0] is the video stream's length, checked against loopParams.first within 0.1
        // s; the audio must be within 0.2 s of it, so the sound runs through the whole video.
        assertEquals(editor.getPresenter().getLoopParams().first, Double.parseDouble(durations[0]), 0.1);
        assertEquals(Double.parseDouble(durations[0]), Double.parseDouble(durations[1]), 0.2);
        // Pausing and resuming stands in for coming back from the chooser before the second
        // export.
        controller.pause().resume(); // back from the chooser
        choose(R.id.bt_gif);
        assertEquals("gif", EditorExportTest.probe(shared("image/gif"), "stream=codec_name"));
    }

    @Test
    public void exportDialogOffersTheStoreThenSharesTheVideoButNotTheGif() throws Exception {
        open(45);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View progress = editor.findViewById(R.id.createVideoProgressBar);
        export(R.id.bt_gif);
        // For a free user who cancels the store, a GIF export does not start, so the progress bar
        // stays GONE.
        assertEquals(View.GONE, progress.getVisibility());

        export(R.id.bt_video);
        // A video export starts even after the store was cancelled.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(shared("video/*").length() > 0);
    }
}
