/*
 * Tests how EditPhotoActivityPresenterImpl saves a crop for a real photo project in the store. Rx
 * schedulers run on the calling thread, so each call has finished before its assertions run. The
 * presenter's view is a recording proxy from EditorTestSupport, and the tests read which view
 * methods were called and with which arguments. A valid crop must be stored on the item and
 * returned with RESULT_OK, while a crop zoomed out below the frame must raise an error and leave
 * the crop empty.
 */
package com.qualavan.lifelapse.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;

import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenter;
import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenterImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CropPresenterTest {
    private final EditorTestSupport support = new EditorTestSupport();
    private Application app;

    @Before
    public void setUp() {
        EditorTestSupport.runRxInLine();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Resets the Rx hooks so in-line scheduling does not carry over into other test classes.
        EditorTestSupport.reset();
    }

    @Test
    public void savedCropIsStoredOnTheItemAndReturned() throws Exception {
        // The project's single frame is a 40x30 red PNG, and its first item is the one edited.
        long projectId = EditorTestSupport.photoProject(app.getFilesDir(), EditorTestSupport.RED).getId();
        ProjectItem item = ProjectItemsDao.getAllProjectItems(projectId, false, -1, -1).blockingGet().get(0);
        EditPhotoActivityPresenterImpl presenter = new EditPhotoActivityPresenterImpl(support.view(EditPhotoActivityPresenter.View.class, app));
        presenter.setItems(item, null, null);
        // The matrix scales by 2 and then moves by (-10, -5). A 40x30 image at scale 2 spans
        // 80x60, so the rect from (-10, -5) to (70, 55) covers exactly the scaled image.
        Matrix matrix = new Matrix();
        matrix.setScale(2f, 2f);
        matrix.postTranslate(-10f, -5f);

        presenter.saveCropParams(app, 2f, 1f, new RectF(-10f, -5f, 70f, 55f), 40, 30, 40, 30, 40, 30, matrix);

        ProjectItem stored = ProjectItemsDao.INSTANCE.getProjectItemById(item.getId()).blockingGet();
        // Only checks that the crop string has changed from empty, not its format.
        assertNotEquals("", stored.getCropParam());
        Object[] result = support.lastArgs("closeActivityForResult");
        assertEquals(Activity.RESULT_OK, result[0]);
        // The result Bundle must carry the same item under BaseActivityProjectItem.
        assertEquals(item.getId(), ((ProjectItem) ((Bundle) result[1]).getParcelable("BaseActivityProjectItem")).getId());
    }

    @Test
    public void cropZoomedOutBelowTheFrameIsRefused() throws Exception {
        long projectId = EditorTestSupport.photoProject(app.getFilesDir(), EditorTestSupport.GREEN).getId();
        ProjectItem item = ProjectItemsDao.getAllProjectItems(projectId, false, -1, -1).blockingGet().get(0);
        EditPhotoActivityPresenterImpl presenter = new EditPhotoActivityPresenterImpl(support.view(EditPhotoActivityPresenter.View.class, app));
        presenter.setItems(item, null, null);

        // Scale 0.5 shrinks the 40x30 image to 20x15, the size of the rect, so the picture no
        // longer fills the 40x30 frame and the save must be refused.
        presenter.saveCropParams(app, 0.5f, 1f, new RectF(0f, 0f, 20f, 15f), 40, 30, 40, 30, 40, 30, new Matrix());

        assertTrue(support.calls.contains("showSaveError"));
        // The crop string stays empty after a refused save.
        assertEquals("", ProjectItemsDao.INSTANCE.getProjectItemById(item.getId()).blockingGet().getCropParam());
    }
}
