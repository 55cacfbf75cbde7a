/*
 * Checks the first image import into a project through the video settings screen, driving three
 * activities by hand. The grid's import button starts the settings screen, whose Next starts the
 * image selection screen, which starts a picker. Each result is passed back by hand along the same
 * chain: picker to selection, selection to settings, then settings to grid. The saved project must
 * hold the chosen orientation and camera, and the grid must show exactly one card.
 */
package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.CameraType;
import com.qualavan.lifelapse.model.entities.OrientationType;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.view.activities.ImagesSelectActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.activities.VideoSettingsActivity;
import com.qualavan.lifelapse.view.widgets.SegmentControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first import into an empty project goes through video settings: orientation and camera saved, then the picked image reaches the grid. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {
    @Test
    public void choicesAreSavedAndThePickedImageReachesTheGrid() throws Exception {
        // Storage write permission is granted up front, so the import path does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Project project = Fixtures.photoProject("Fresh", 0);
        ProjectItemsActivity grid = Fixtures.grid(project, 0);
        grid.findViewById(R.id.projectItemsScreenImportImage).performClick();
        // Robolectric only records the started activity, so the test takes the recorded intent and
        // builds the settings screen from it.
        Intent open = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(VideoSettingsActivity.class.getName(), open.getComponent().getClassName());

        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class, open).setup().get();
        Fixtures.idle(200);
        SegmentControlView dimension = settings.findViewById(R.id.videoSettingsDimensionControl);
        SegmentControlView camera = settings.findViewById(R.id.videoSettingsCameraControl);
        // Defaults before any tap: dimension segment 0 and camera segment 1.
        assertArrayEquals(new Integer[]{0}, dimension.getSelectedItems());
        assertArrayEquals(new Integer[]{1}, camera.getSelectedItems());
        // Per the assertions below, dimension segment 1 saves as ORIENTATION_PORTRAIT_NORMAL and
        // camera segment 0 saves as SELFIE.
        dimension.getChildAt(1).performClick();
        camera.getChildAt(0).performClick();
        assertArrayEquals(new Integer[]{1}, dimension.getSelectedItems());

        shadowOf(settings).clickMenuItem(R.id.videoSettingsMenuNext);
        Intent select = shadowOf(settings).getNextStartedActivityForResult().intent;
        ImagesSelectActivity selectScreen = Robolectric.buildActivity(ImagesSelectActivity.class, select).setup().get();
        Intent picker = shadowOf(selectScreen).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // A single raw URI with an empty label, pointing at a generated 300 by 200 picture file,
        // stands in for the picker's choice.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(Fixtures.picture("first", 300, 200))));
        shadowOf(selectScreen).receiveResult(picker, Activity.RESULT_OK, picked);
        // Separately built activities are not linked, so the selection screen's result code and
        // data are delivered to settings under the exact intent it started.
        shadowOf(settings).receiveResult(select, shadowOf(selectScreen).getResultCode(), shadowOf(selectScreen).getResultIntent());
        // Settings finishes only after it has handled the selected images; the project is read
        // back from the DAO only after that.
        Fixtures.waitFor(settings::isFinishing);
        Fixtures.idle(200);
        Project saved = Fixtures.await(ProjectDao.getProjectById(project.getId()));
        assertEquals(OrientationType.ORIENTATION_PORTRAIT_NORMAL, saved.getOrientationType());
        assertEquals(CameraType.SELFIE, saved.getCameraType());

        // The result must be keyed by the same open intent the grid recorded, or the grid does not
        // match it to its request.
        shadowOf(grid).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        RecyclerView cards = grid.findViewById(R.id.projectItemsScreenItems);
        // The import fills the adapter later, so this waits until it reports one card instead of
        // asserting at once.
        Fixtures.waitFor(() -> cards.getAdapter().getItemCount() == 1);
        assertTrue(cards.isShown());
        assertEquals(1, Fixtures.items(project.getId()).size());
    }
}
