package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Import from the gallery as the items grid hands the picked images on: big enough pictures become photo items, small ones are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImportImagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private long projectId;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Realm.init(context);
        Hawk.init(context).build();
        projectId = ProjectDao.createProject().blockingGet().getId();
    }

    @After
    public void tearDown() {
        ProjectDao.removeProject(projectId).blockingAwait();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void importedPicturesBecomePhotoItems() throws Exception {
        List<Object> results = ProjectItemsDao.INSTANCE.saveImageItems(context.getContentResolver(),
                context.getFilesDir().getAbsolutePath(), projectId,
                new ArrayList<>(Arrays.asList(picture("big", 300, 200), picture("small", 100, 100)))).toList().blockingGet();
        assertEquals(2, results.size());
        ProjectItem item = (ProjectItem) results.get(0);
        assertTrue(item.isImport() && new File(item.getFilePath()).exists());
        assertEquals(false, results.get(1));
        assertEquals(ProjectItemsType.PHOTO, ProjectDao.getProjectById(projectId).blockingGet().getType());
        assertEquals(1, ProjectItemsDao.INSTANCE.getAllProjectItems(projectId, false, -1, -1).blockingGet().size());
    }

    private Uri picture(String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
