package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.view.adapters.ProjectItemsRecyclerAdapter;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The items grid of a project as ProjectItemsActivity builds it: cards, long-press selection, drag reorder saved to the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectItemsGridTest {
    private static final long PROJECT_ID = 9101;
    private final List<ArrayList<Long>> selections = new ArrayList<>();
    private Activity activity;
    private RecyclerView grid;
    private ProjectItemsRecyclerAdapter adapter;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Realm.init(activity);
        ArrayList<ProjectItem> items = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            File file = new File(activity.getFilesDir(), name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            ProjectItem item = new ProjectItem(PROJECT_ID, file.getAbsolutePath());
            ProjectItemsDao.INSTANCE.updateItem(item).blockingGet();
            items.add(item);
        }
        adapter = new ProjectItemsRecyclerAdapter(activity, items, position -> { }, list -> selections.add(new ArrayList<>(list)), () -> { });
        grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ProjectItemsDao.INSTANCE.removeProjectItemsByProject(PROJECT_ID).blockingAwait();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void cardsShowTheirDate() {
        View card = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) card.findViewById(R.id.projectItemRecyclerElementDate)).getText().length() > 0);
    }

    @Test
    public void longPressStartsSelectionWithThatItem() {
        long id = adapter.getProjectItems().get(1).getId();
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertTrue(adapter.isSelectingMode);
        assertEquals(List.of(id), selections.get(selections.size() - 1));
    }

    @Test
    public void dragReorderIsSavedAsNewIdOrder() {
        List<String> paths = new ArrayList<>();
        for (ProjectItem item : adapter.getProjectItems()) paths.add(item.getFilePath());
        adapter.onItemMove(0, 1);
        adapter.onItemMove(1, 2);
        adapter.onItemMoved();
        List<String> stored = new ArrayList<>();
        for (ProjectItem item : ProjectItemsDao.INSTANCE.getAllProjectItems(PROJECT_ID, false, -1, -1).blockingGet()) {
            stored.add(item.getFilePath());
        }
        assertEquals(List.of(paths.get(1), paths.get(2), paths.get(0)), stored);
    }
}
