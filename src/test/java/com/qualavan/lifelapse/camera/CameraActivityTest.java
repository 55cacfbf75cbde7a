package com.qualavan.lifelapse.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Grid;
import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.entities.TimerType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.sp.CameraSettingsSharedPreferences;
import com.qualavan.lifelapse.view.activities.CameraActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.widgets.controlbar.CameraControlbar;
import io.reactivex.Single;
import io.realm.Realm;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The camera screen on a project, with the camera stand-in: photos, self-timer, interval shooting, clips, settings, leaving. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private Project project;
    private CameraActivity activity;
    private CameraControlbar bar;

    @Before
    public void openCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        project = await(ProjectDao.createProject());
        Intent intent = new Intent(app, CameraActivity.class).putExtra("BaseActivityProjectId", project.getId());
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        bar = activity.findViewById(R.id.camera_screen_controlbar);
        waitFor(() -> camera().isStarted() && camera().getCameraOptions() != null);
        idle(600);
    }

    @Test
    public void photosBecomeFilesAndRowsInOrderAndLeavingReturnsThem() {
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1);
        idle(1100);
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 2);
        List<ProjectItem> items = items();
        assertTrue(items.get(0).getId() < items.get(1).getId());
        for (ProjectItem item : items) assertTrue(new File(item.getFilePath()).length() > 0);
        assertEquals(ProjectItemsType.PHOTO, await(ProjectDao.getProjectById(project.getId())).getType());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(items.get(1).getId(), shadowOf(activity).getResultIntent().getLongExtra("BaseActivityProjectItemMaxId", -1));
        assertEquals(ProjectItemsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selfTimerCountsDownThenShoots() {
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
        bar.onTimeLapseSet(true);
        click(R.id.iv_time_lapse_take);
        waitFor(() -> items().size() == 3);
        click(R.id.iv_time_lapse_take);
        int taken = items().size();
        idle(2500);
        assertTrue(items().size() <= taken + 1);
        int stopped = items().size();
        idle(2500);
        assertEquals(stopped, items().size());
    }

    @Test
    public void clipBecomesAVideoItem() {
        File tmp = new File(activity.getFilesDir(), "tmp0.mp4");
        DataSource clip = DataSource.toDataSource(tmp.getPath());
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addFrame(clip, 970_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        click(R.id.iv_video_mode);
        idle(600);
        click(R.id.iv_take_photo);
        waitFor(() -> items().size() == 1 && !tmp.exists());
        assertEquals(ProjectItemsType.VIDEO, items().get(0).getType());
        assertEquals(ProjectItemsType.VIDEO, await(ProjectDao.getProjectById(project.getId())).getType());
    }

    @Test
    public void barSettingsReachTheCamera() {
        bar.onWbValueSelected(WhiteBalance.CLOUDY);
        bar.onExpValueSelected(1.5f);
        bar.onGridSelected(GridType.NORMAL);
        assertEquals(WhiteBalance.CLOUDY, camera().getWhiteBalance());
        assertEquals(1.5f, camera().getExposureCorrection(), 0f);
        assertEquals(Grid.DRAW_3X3, camera().getGrid());
        assertEquals(WhiteBalance.CLOUDY, CameraSettingsSharedPreferences.getWbMode(activity));
    }

    private CameraView camera() {
        return activity.findViewById(R.id.camera_view);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    private List<ProjectItem> items() {
        List<ProjectItem> items = new ArrayList<>();
        for (ProjectItem item : Realm.getDefaultInstance().where(ProjectItem.class).equalTo("projectId", project.getId()).findAll()) {
            if (item.getFilePath() != null && new File(item.getFilePath()).exists()) items.add(item);
        }
        return items;
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T await(Single<T> single) {
        AtomicReference<T> value = new AtomicReference<>();
        single.subscribe(value::set);
        waitFor(() -> value.get() != null);
        return value.get();
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 750) throw new AssertionError("timed out");
            step();
        }
    }
}
