/*
 * Robolectric tests for the projects tab. One test binds ProjectsAdapter rows directly and checks
 * their order, display names and item counts. The other launches HomeActivity on the projects tab
 * through LaunchApp.Driver, swipes a row with raw touch events, confirms the delete dialog, and
 * checks that the project and its alarm are both gone.
 */
package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.notification.NotificationHelper;
import com.qualavan.lifelapse.view.activities.academy.HomeActivity;
import com.qualavan.lifelapse.view.adapters.ProjectsAdapter;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The projects tab list (example first, then newest; "New project" for default names; counts), and delete by swipe. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsListTest {
    @Test
    public void listsExampleFirstThenNewestWithNamesAndCounts() {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter is built with a null second argument, because only binding is used here.
        ProjectsAdapter adapter = new ProjectsAdapter(context, null);
        // The projects are given in the order Garden, Project Grid, Example. The expected rows are
        // the example first, then id 2, then id 1, so the higher id comes first after the example.
        adapter.setItems(Arrays.asList(project(1, "Garden", 3, null), project(2, "Project Grid", 0, null),
                project(0, "Example project", 5, true)));
        FrameLayout parent = new FrameLayout(context);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            ProjectsAdapter.ProjectViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            names[i] = ((TextView) holder.itemView.findViewById(R.id.project_name)).getText().toString();
            // Row 1 is the project with zero items, and its info layout is hidden. The other two
            // rows show counts 5 and 3.
            if (i == 1) {
                assertEquals(View.GONE, holder.itemView.findViewById(R.id.projectItemsInfoLayout).getVisibility());
            } else {
                assertEquals(i == 0 ? "5" : "3", ((TextView) holder.itemView.findViewById(R.id.asset_count)).getText().toString());
            }
        }
        // The project named "Project Grid" is displayed as "New project".
        assertEquals(Arrays.asList("Example project", "New project", "Garden"), Arrays.asList(names));
    }

    @Test
    public void swipeDeleteRemovesTheProjectAndCancelsItsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Project project = Fixtures.photoProject("Swiped", 1);
        // A reminder on days 1 and 3 at "9":"30" is set directly, and exactly one alarm is
        // expected before the swipe.
        NotificationHelper.setReminder(app, project.getId(), new ArrayList<>(List.of(1, 3)), new String[]{"9", "30"}, false);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        LaunchApp.Driver driver = new LaunchApp.Driver();
        driver.launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("ProjectsFragmentOpening", true));
        RecyclerView list = driver.settle().findViewById(R.id.listProjects);
        ProjectsAdapter adapter = (ProjectsAdapter) list.getAdapter();
        // The row is looked up by project id, because its position depends on the list's ordering.
        View row = list.findViewHolderForAdapterPosition(positionOf(adapter, project.getId())).itemView;
        // The touch starts 10 px inside the row's right edge at mid-height. The swipe length is
        // 120 dp converted to pixels, for example 240 px at density 2.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f, swipe = 120 * app.getResources().getDisplayMetrics().density;
        // The list is drawn onto an offscreen bitmap after each move and once more after settling,
        // so draw-time work runs as it would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x - swipe * i / 10, y);
            list.draw(canvas);
        }
        // The finger lifts at the full swipe distance. The following pause lets the row settle in
        // its swiped state.
        touch(list, MotionEvent.ACTION_UP, x - swipe, y);
        Fixtures.idle(1000);
        list.draw(canvas);
        // A fresh down at the starting point over the swiped row brings up the confirmation
        // dialog, which is accepted.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The position is polled until the project leaves the adapter. Its alarm must be cancelled
        // and Realm must no longer hold it.
        Fixtures.waitFor(() -> positionOf(adapter, project.getId()) < 0);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(Realm.getDefaultInstance().where(Project.class).findAll().contains(project));
    }

    /**
     * Linear search by project id; returns -1 when the adapter no longer holds the project.
     */
    private static int positionOf(ProjectsAdapter adapter, long id) {
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getProjectId(i) == id) return i;
        return -1;
    }

    /**
     * Each event gets its own down time of "now" and no meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Builds an unsaved PHOTO project in memory. A null example flag marks an ordinary project,
     * and true marks the example.
     */
    private static Project project(long id, String name, int count, Boolean example) {
        Project project = new Project(id);
        project.setName(name);
        project.setItemCount(count);
        project.setType(ProjectItemsType.PHOTO);
        project.setExample(example);
        return project;
    }
}
