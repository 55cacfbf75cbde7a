/*
 * Drives CameraActivity under Robolectric against a real project row. Each test opens the activity
 * for a freshly created project, presses its views or calls control-bar callbacks, then polls the
 * Realm store and the CameraView until the expected state appears. Some tests point the system
 * property camera.frames.dir at a cache folder of prepared images or clips, and the red onion-skin
 * checks show that captured frames are then read from those files. The @After hook clears that
 * property. The helpers click, items and onionSkinIsRed hold the polling and checks the tests
 * share.
 */
package com.qualavan.lifelapse.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.qualavan.lifelapse.projects.Fixtures.await;
import static com.qualavan.lifelapse.projects.Fixtures.idle;
import static com.qualavan.lifelapse.projects.Fixtures.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Grid;
import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.CameraType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.entities.TimerType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.start.HomeFlowTest;
import com.qualavan.lifelapse.model.store.sp.CameraSettingsSharedPreferences;
import com.qualavan.lifelapse.projects.Fixtures;
import com.qualavan.lifelapse.view.activities.CameraActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.fragments.PopUpDialogFragment;
import com.qualavan.lifelapse.view.widgets.controlbar.CameraControlbar;
import io.realm.Realm;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen on a project, with the camera stand-in: photos, self-timer, interval shooting, clips, onion skin,
 * settings, flash and facing, volume keys for pro, help pop-ups, tutorial, camera permission, leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Created fresh in setup, and items() filters rows by its id, so rows left by other tests are
     * never counted.
     */
    private Project project;
    /**
     * The activity opened in setup. click() and camera() always act on this instance, even after a
     * test opens a second one through open().
     */
    private CameraActivity activity;
    private CameraControlbar bar;

    @Before
    public void openCamera() {
        // Permissions are granted before open() so the camera can start without a request. Only
        // the two permission tests deny the camera, and they reopen the screen afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The example project is awaited before a new project is created, so the new project is
        // the one every test works on.
        Fixtures.awaitExampleProject();
        project = await(ProjectDao.createProject());
        activity = open();
        bar = activity.findViewById(R.id.camera_screen_controlbar);
        // Holds until the camera reports started and its options are loaded. The extra 600 ms idle
        // then lets the screen settle before the first click.
        waitFor(() -> camera().isStarted() && camera().getCameraOptions() != null);
        idle(600);
    }

    @After
    public void noFrames() {
        // System properties outlive a test, so a frames folder left set here would feed its files
        // to the next test.
        System.clearProperty("camera.frames.dir");
    }

    private CameraActivity open() {
        // setup() runs create, start and resume. The project id goes under the extra key the
        // activity reads, so every call gives a new instance on the same project.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("BaseActivityProjectId", project.getId());
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    @Test
    public void photosBecomeFilesAndRowsInOrderAndLeavingReturnsThem() {
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1);
        // The second shot waits more than a second after the first row appears.
        idle(1100);
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 2);
        List<ProjectItem> items = items();
        // Row ids rise with capture order, so the first shot has the smaller id.
        assertTrue(items.get(0).getId() < items.get(1).getId());
        // Each row must point to a non-empty file, not merely an existing one.
        for (ProjectItem item : items) assertTrue(new File(item.getFilePath()).length() > 0);
        assertEquals(ProjectItemsType.PHOTO, await(ProjectDao.getProjectById(project.getId())).getType());
        // Leaving must return RESULT_OK with the newest item's id as the max id, and must open the
        // project items screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(items.get(1).getId(), shadowOf(activity).getResultIntent().getLongExtra("BaseActivityProjectItemMaxId", -1));
        assertEquals(ProjectItemsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selfTimerCountsDownThenShoots() {
        // With a 2-second timer the click only starts the countdown. The label reads 2, and no row
        // exists until the countdown ends.
        bar.onTimerValueSelected(TimerType.SECOND_2, true);
        click(R.id.iv_take_photo);
        TextView timer = activity.findViewById(R.id.tv_photo_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("2", timer.getText().toString());
        assertTrue(items().isEmpty());
        waitFor(() -> items().size() == 1);
    }

    @Test
    public void intervalShootingGoesOnUntilStopped() {
        // onTimeLapseSet(true) makes the interval button the shutter. Three rows after a single
        // click prove that shooting repeats by itself.
        bar.onTimeLapseSet(true);
        click(R.id.iv_time_lapse_take);
        waitFor(() -> items().size() == 3);
        // The second click stops shooting. A shot already under way may still land, so at most one
        // more row is allowed in the first 2.5 s and none after that.
        click(R.id.iv_time_lapse_take);
        int taken = items().size();
        idle(2500);
        assertTrue(items().size() <= taken + 1);
        int stopped = items().size();
        idle(2500);
        assertEquals(stopped, items().size());
    }

    @Test
    public void clipBecomesAVideoItem() throws Exception {
        File frames = new File(activity.getCacheDir(), "frames");
        frames.mkdirs();
        // Copies a bundled mp4 into the frames folder so that file becomes the recorded clip. The
        // red onion skin at the end comes from it.
        try (InputStream red = getClass().getResourceAsStream("/videoeditor/clip_a.mp4")) {
            Files.copy(red, new File(frames, "clip.mp4").toPath());
        }
        System.setProperty("camera.frames.dir", frames.getPath());
        // tmp0.mp4 in filesDir is the recording's working file. The wait holds until that file is
        // gone as well as until the row exists, so the types are checked only after both have
        // happened.
        File tmp = new File(activity.getFilesDir(), "tmp0.mp4");
        click(R.id.iv_video_mode);
        idle(600);
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1 && !tmp.exists());
        // Both the item and its project must become VIDEO.
        assertEquals(ProjectItemsType.VIDEO, items().get(0).getType());
        assertEquals(ProjectItemsType.VIDEO, await(ProjectDao.getProjectById(project.getId())).getType());
        assertTrue(onionSkinIsRed(activity));
    }

    @Test
    public void onionSkinShowsTheLastPhotoUnlessTouchedWithTheChosenOpacity() throws Exception {
        File frames = new File(activity.getCacheDir(), "frames");
        frames.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(frames, "a.png"))) {
            // An 80x60 solid red PNG becomes the captured frame, so a red centre pixel proves the
            // onion skin shows the last photo.
            red(80, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.frames.dir", frames.getPath());
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1);
        assertTrue(onionSkinIsRed(activity));
        View skin = activity.findViewById(R.id.iv_previous_item);
        // Touching the preview hides the onion skin as INVISIBLE, which keeps its layout, until
        // the finger lifts.
        camera().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, skin.getVisibility());
        camera().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, skin.getVisibility());

        // Opens the opacity control. One DPAD_LEFT step on the seek bar must give alpha 0.49, and
        // a newly opened activity shows the same alpha, so the value is kept between launches.
        bar.onVisibilityClicked();
        activity.findViewById(R.id.seek_bar).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0.49f, skin.getAlpha(), 0.001f);

        CameraActivity again = open();
        waitFor(() -> onionSkinIsRed(again));
        assertEquals(0.49f, again.findViewById(R.id.iv_previous_item).getAlpha(), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadablePhotoKeepsTheLastOnionSkin() throws Exception {
        // A shot that cannot be decoded is dropped and the last photo's onion skin stays shown.
        File frames = new File(activity.getCacheDir(), "frames");
        // Native graphics mode makes bitmap decoding real. The shots use a.png and then b.jpg,
        // whose four bytes are not an image.
        frames.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(frames, "a.png"))) {
            red(80, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(frames, "b.jpg").toPath(), new byte[] {1, 2, 3, 4});
        System.setProperty("camera.frames.dir", frames.getPath());
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1);
        assertTrue(onionSkinIsRed(activity));
        idle(1100);
        click(R.id.iv_take_photo);
        // A fixed idle is used instead of a poll, because the expected outcome is that nothing
        // changes: still one row, and still red.
        idle(1000);
        assertEquals(1, items().size());
        assertTrue(onionSkinIsRed(activity));
    }

    @Test
    public void flashCyclesAndTheFrontCameraMakesASelfieProject() {
        // The flash is read right after each of three presses, which must step through ON, AUTO
        // and OFF. The 1000 ms idle spaces the presses apart.
        Flash[] shown = new Flash[3];
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_change_flash_mode_button);
            shown[i] = camera().getFlash();
            idle(1000);
        }
        assertArrayEquals(new Flash[] {Flash.ON, Flash.AUTO, Flash.OFF}, shown);
        // Switching to the front camera and then shooting must mark the project SELFIE.
        click(R.id.iv_change_camera);
        assertEquals(Facing.FRONT, camera().getFacing());
        idle(600);
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1);
        assertEquals(CameraType.SELFIE, await(ProjectDao.getProjectById(project.getId())).getCameraType());
    }

    @Test
    public void volumeKeysAreTheShutterForPro() throws Exception {
        // Runs the referral flow from HomeFlowTest first. The volume-key shutter is then checked
        // on a newly opened activity, because the setup activity was opened before that flow.
        HomeFlowTest.continueReferral(new LaunchApp.Driver());
        CameraActivity pro = open();
        waitFor(() -> ((CameraView) pro.findViewById(R.id.camera_view)).isStarted());
        idle(600);
        // Both the down and the up events must be consumed (dispatchKeyEvent returns true), and
        // the pair must yield exactly one photo.
        assertTrue(pro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(pro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        waitFor(() -> items().size() == 1);
    }

    @Test
    public void helpLabelsOpenTheirClipAndOkClosesIt() {
        View label = activity.findViewById(R.id.btn_photo_mode_popup);
        // The help label stays GONE until the question button is pressed.
        assertEquals(View.GONE, label.getVisibility());
        click(R.id.iv_question_mode);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The bar stays at the bottom, as tall as its items, and each item's label shows on its bubble.
        idle(100);
        assertTrue(bar.getTop() > bar.getRootView().getHeight() / 2);
        ViewGroup list = activity.findViewById(R.id.controlbar_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            assertEquals(item.findViewById(R.id.tv_popup_text).getHeight(), item.findViewById(R.id.btn_close_popup).getHeight());
        }
        label.performClick();
        idle(100);
        // The pop-up is found by its tag. After OK, the same lookup must return null, which proves
        // the dialog was dismissed.
        PopUpDialogFragment popUp = (PopUpDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopUpDialogFragment");
        View dialog = popUp.requireView();
        assertEquals(activity.getString(R.string.popup_photo_title), ((TextView) dialog.findViewById(R.id.tv_popup_dialog_title)).getText().toString());
        Player clip = ((PlayerView) dialog.findViewById(R.id.video_frame)).getPlayer();
        waitFor(clip::isPlaying);
        dialog.findViewById(R.id.btn_popup_ok).performClick();
        idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PopUpDialogFragment"));
        // Releases the help clip's player so it does not keep running after the test.
        clip.release();
    }

    @Test
    public void cameraGrantedAtFirstUseStartsItAndShowsTheTutorialWhosePlayOpensItsVideo() {
        // Only the camera is denied. open() then asks for it, and answer() replays the grant
        // through onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity first = open();
        idle(100);
        answer(first, PackageManager.PERMISSION_GRANTED);
        // Granting must start the camera. The tutorial appears later, and its play button must
        // hide it and start an activity with the video link.
        assertTrue(((CameraView) first.findViewById(R.id.camera_view)).isStarted());
        View tutorial = first.findViewById(R.id.lot_camera_screen_tutorial);
        waitFor(() -> tutorial.getVisibility() == View.VISIBLE);
        first.findViewById(R.id.iv_camera_screen_play).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals("https://www.youtube.com/watch?v=tM5dzK7csA4&?=0", shadowOf(first).getNextStartedActivity().getDataString());
    }

    @Test
    public void deniedCameraLeavesTheScreenWithAToast() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity denied = open();
        // A denial must finish the activity, show the camera-permission toast, start the project
        // items screen and leave the camera unstarted.
        answer(denied, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());
        assertEquals(denied.getString(R.string.permission_granted_error_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(ProjectItemsActivity.class.getName(), shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
        assertFalse(((CameraView) denied.findViewById(R.id.camera_view)).isStarted());
    }

    @Test
    public void barSettingsReachTheCamera() {
        // White balance is checked on both the camera and the saved settings, exposure only in the
        // saved settings, and GridType.NORMAL must map to Grid.DRAW_3X3.
        bar.onWbValueSelected(WhiteBalance.CLOUDY);
        bar.onExpValueSelected(1.5f);
        bar.onGridSelected(GridType.NORMAL);
        assertEquals(WhiteBalance.CLOUDY, camera().getWhiteBalance());
        assertEquals(1.5f, CameraSettingsSharedPreferences.getExpValue(activity), 0f);
        assertEquals(Grid.DRAW_3X3, camera().getGrid());
        assertEquals(WhiteBalance.CLOUDY, CameraSettingsSharedPreferences.getWbMode(activity));
    }

    /**
     * Replays the last permission request with a one-entry result array, which matches a request
     * for a single permission.
     */
    private static void answer(CameraActivity camera, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    /**
     * Solid opaque red bitmap used as a frame file.
     */
    private static Bitmap red(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /**
     * Reads the centre pixel of the onion-skin drawable and counts it as red when red is above 200
     * and green and blue are below 50, so pure red (255, 0, 0) passes with room for lossy images.
     * It returns false while no drawable is set, which makes it usable as a waitFor condition.
     */
    private static boolean onionSkinIsRed(CameraActivity camera) {
        Drawable skin = ((ImageView) camera.findViewById(R.id.iv_previous_item)).getDrawable();
        if (skin == null) return false;
        Bitmap bitmap = ((BitmapDrawable) skin).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50;
    }

    private CameraView camera() {
        // Always looked up on the setup activity, never on instances opened later.
        return activity.findViewById(R.id.camera_view);
    }

    private void click(int id) {
        // The 50 ms idle lets work posted by the click run before the test checks state.
        activity.findViewById(id).performClick();
        idle(50);
    }

    /**
     * Keeps only rows of this project whose file exists on disk, so a row written before its file
     * is not counted yet.
     */
    private List<ProjectItem> items() {
        List<ProjectItem> items = new ArrayList<>();
        for (ProjectItem item : Realm.getDefaultInstance().where(ProjectItem.class).equalTo("projectId", project.getId()).findAll()) {
            if (item.getFilePath() != null && new File(item.getFilePath()).exists()) items.add(item);
        }
        return items;
    }

}
