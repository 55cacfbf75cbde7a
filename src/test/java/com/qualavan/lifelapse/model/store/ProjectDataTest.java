package com.qualavan.lifelapse.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.store.db.RealmMigrations;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A project and its frames through the DAOs, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectDataTest {

    @Test
    public void projectWithFramesIsListedReorderedDuplicatedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        Hawk.init(context).build();
        Realm.init(context);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(8L).migration(new RealmMigrations()).build());
        Project project = await(ProjectDao.createProject());
        long id = project.getId();

        List<ProjectItem> shot = await(ProjectItemsDao.INSTANCE.saveImagesFileDate(context, id,
                Arrays.asList(jpeg(Color.RED), jpeg(Color.GREEN), jpeg(Color.BLUE)), new int[]{64, 48}, 0));
        assertEquals(3, shot.size());
        List<ProjectItem> items = await(ProjectItemsDao.INSTANCE.getAllProjectItems(id, false, -1, -1));
        assertEquals(paths(shot), paths(items));
        assertTrue(new File(items.get(0).getFilePath()).exists());
        assertTrue(idsOf(await(ProjectDao.getAllProjects())).contains(id));

        // Moving the last frame to the front: each position takes the id of the one it replaces.
        long[] ids = {items.get(0).getId(), items.get(1).getId(), items.get(2).getId()};
        List<ProjectItem> moved = new ArrayList<>(Arrays.asList(items.get(2), items.get(0), items.get(1)));
        for (int i = 0; i < moved.size(); i++) moved.get(i).setId(ids[i]);
        await(ProjectItemsDao.INSTANCE.updateItems(moved));
        items = await(ProjectItemsDao.INSTANCE.getAllProjectItems(id, false, -1, -1));
        assertEquals(paths(moved), paths(items));

        ArrayList<Long> first = new ArrayList<>(Arrays.asList(items.get(0).getId()));
        ProjectItem copy = awaitLast(ProjectItemsDao.INSTANCE.duplicateItems(context, context.getFilesDir().getPath(), id, first));
        assertNotEquals(items.get(0).getFilePath(), copy.getFilePath());
        assertTrue(new File(copy.getFilePath()).exists());
        assertEquals(ProjectItemsType.PHOTO, copy.getType());
        assertEquals(4L, (long) await(ProjectItemsDao.INSTANCE.getProjectItemsCount(id)));

        await(ProjectDao.removeProject(id).toSingleDefault(0));
        assertEquals(0L, (long) await(ProjectItemsDao.INSTANCE.getProjectItemsCount(id)));
        assertFalse(new File(copy.getFilePath()).exists());
        assertFalse(idsOf(await(ProjectDao.getAllProjects())).contains(id));
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static List<String> paths(List<ProjectItem> items) {
        List<String> paths = new ArrayList<>();
        for (ProjectItem item : items) paths.add(item.getFilePath());
        return paths;
    }

    private static List<Long> idsOf(List<Project> projects) {
        List<Long> ids = new ArrayList<>();
        for (Project p : projects) ids.add(p.getId());
        return ids;
    }

    /** Waits for a result delivered on the main looper, running the looper meanwhile. */
    private static <T> T await(Single<T> single) {
        return awaitLast(single.toObservable());
    }

    private static <T> T awaitLast(Observable<T> observable) {
        TestObserver<T> observer = observable.test();
        for (int i = 0; i < 1000 && observer.completions() == 0 && observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            observer.awaitTerminalEvent(5, TimeUnit.MILLISECONDS);
        }
        observer.assertNoErrors().assertComplete();
        return observer.values().get(observer.valueCount() - 1);
    }
}
