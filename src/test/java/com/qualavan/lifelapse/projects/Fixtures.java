/*
 * Creates photo projects in the app's store and opens their grid the way Home does, for the tests
 * in this package. photoProject first waits until the app's example project is fully added, then
 * creates the project, writes one JPEG per frame and stores an item for each. grid builds
 * ProjectItemsActivity with the project's extras and waits until it lists every frame. await, idle
 * and waitFor advance the main looper in 20 ms steps with matching real sleeps, so looper tasks
 * and other threads both make progress.
 */
package com.qualavan.lifelapse.projects;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.R;

import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.store.AppStore;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;

import io.reactivex.Single;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Photo projects in the store, their grid opened as Home opens it, and the main looper run until something holds. */
public final class Fixtures {
    /**
     * Frames are 320 x 240 JPEGs named name plus index in the files dir, so ("Details", 3) writes
     * Details0.jpg to Details2.jpg; reusing a name overwrites those files.
     */
    static Project photoProject(String name, int frames) throws Exception {
        awaitExampleProject();
        Project project = await(ProjectDao.createProject());
        project.setName(name);
        project.setType(ProjectItemsType.PHOTO);
        await(ProjectDao.updateProject(project));
        // Each item is stored and awaited before the next one, so the stored frames follow i.
        for (int i = 0; i < frames; i++) {
            ProjectItem item = new ProjectItem(project.getId(), false);
            item.setFilePath(picture(name + i, 320, 240).getPath());
            await(ProjectItemsDao.INSTANCE.updateItem(item));
        }
        return project;
    }

    /** The app's start adds the example project's frames on a background thread, their ids from the same counter: let it end. */
    public static void awaitExampleProject() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag alone is not enough: the wait also counts the example JPEGs in cache/examples
        // and holds until the newest example project has that many items with paths under the
        // files dir.
        waitFor(AppStore.INSTANCE::getExampleProjectAdded);
        String[] frames = new File(app.getCacheDir(), "examples").list((dir, name) -> name.endsWith(".jpg"));
        // max("id") picks the newest project that is marked as an example.
        long example = Realm.getDefaultInstance().where(Project.class).equalTo("example", true).max("id").longValue();
        waitFor(() -> Realm.getDefaultInstance().where(ProjectItem.class).equalTo("projectId", example).findAll().stream()
                .filter(item -> item.getFilePath().startsWith(app.getFilesDir().getPath())).count() == frames.length);
    }

    static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static ProjectItemsActivity grid(Project project, int frames) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectItemsActivity.class).putExtra("BaseActivityProjectId", project.getId())
                .putExtra("BaseActivityProjectName", project.getName()).putExtra("BaseActivityProjectIsNew", false);
        // setup() takes the grid through create, start and resume; it is returned only after
        // exactly frames cards are listed.
        ProjectItemsActivity grid = Robolectric.buildActivity(ProjectItemsActivity.class, intent).setup().get();
        RecyclerView cards = grid.findViewById(R.id.projectItemsScreenItems);
        waitFor(() -> cards.getAdapter().getItemCount() == frames);
        return grid;
    }

    static List<ProjectItem> items(long projectId) {
        return await(ProjectItemsDao.getAllProjectItems(projectId, false, -1, -1));
    }

    public static <T> T await(Single<T> single) {
        AtomicReference<T> value = new AtomicReference<>();
        single.subscribe(value::set);
        waitFor(() -> value.get() != null);
        return value.get();
    }

    public static void idle(long ms) {
        // Time is covered in 20 ms steps, rounded up: idle(100) runs 5 steps and idle(30) runs 2.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(20_000_000);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any idle, so one that already holds costs nothing; after
        // 751 failed checks, about 15 s of looper and real time, it throws.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 750) throw new AssertionError("timed out");
            idle(20);
        }
    }
}
