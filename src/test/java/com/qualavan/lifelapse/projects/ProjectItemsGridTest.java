/*
 * Robolectric tests that drive ProjectItemsActivity through its views and check the intents it
 * starts, the selection counter text and the items stored for the project. open() builds the grid
 * from a project and a frame count and fills the shared fields grid and cards, so every test calls
 * it before card() or selected(). Taps use performClick and performLongClick, while the drag goes
 * through press(), which sends raw touch events to the activity. Stored items are read back with
 * Fixtures.items and compared by order and file path, and FileProvider roots are forgotten after
 * each test.
 */
package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.videoeditor.MediaFixtures;
import com.qualavan.lifelapse.view.activities.CameraActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.activities.editor.EditorActivity;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity;
import com.qualavan.lifelapse.view.adapters.ProjectItemsRecyclerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The items grid: empty state, cards, play and camera, selection (edit, duplicate, share, delete), drag reorder. */
@RunWith(RobolectricTestRunner.class)
public class ProjectItemsGridTest {
    /**
     * Set only by open(); the shadowOf(grid) calls and the view lookups in every test go through
     * it.
     */
    private ProjectItemsActivity grid;
    private RecyclerView cards;

    /**
     * The same frame count is handed to Fixtures.grid next to the project. The pause afterwards
     * lets the cards bind before card() asks for their view holders.
     */
    private void open(Project project, int frames) {
        grid = Fixtures.grid(project, frames);
        cards = grid.findViewById(R.id.projectItemsScreenItems);
        Fixtures.idle(200);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * throws unless the list has settled; that is why each batch of card() calls comes after
     * Fixtures.idle.
     */
    private View card(int index) {
        return cards.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.projectItemRecyclerElementLayout);
    }

    /**
     * Reads the selection counter as displayed, for example "1 item selected" or "2 items
     * selected".
     */
    private String selected() {
        return ((TextView) grid.findViewById(R.id.projectItemsScreenSelectedCount)).getText().toString();
    }

    @Test
    public void emptyProjectShowsNoItemsAndCameraOpensForIt() throws Exception {
        Project project = Fixtures.photoProject("Empty", 0);
        open(project, 0);
        // With zero frames the empty-state layout is shown and the card list is hidden.
        assertTrue(grid.findViewById(R.id.projectItemsScreenNoItemsLayout).isShown());
        assertFalse(cards.isShown());
        // The camera is started for a result with the project's id under "BaseActivityProjectId",
        // and the grid then finishes itself with RESULT_OK.
        grid.findViewById(R.id.projectItemsScreenCameraImage).performClick();
        IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_CAMERA, camera.requestCode);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(project.getId(), camera.intent.getLongExtra("BaseActivityProjectId", -1));
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
    }

    @Test
    public void cardsShowTheirDateAndPlayOpensThePhotoEditor() throws Exception {
        Project project = Fixtures.photoProject("Play", 2);
        open(project, 2);
        ProjectItem first = Fixtures.items(project.getId()).get(0);
        // The expected date uses the same "MMM d, yyyy" pattern in the default locale, applied to
        // the first stored item's creation time, and is compared with the first child row.
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(first.getCreateAt()),
                ((TextView) cards.getChildAt(0).findViewById(R.id.projectItemRecyclerElementDate)).getText().toString());
        grid.findViewById(R.id.projectItemsScreenPlayImage).performClick();
        IntentForResult play = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_EDITOR_PHOTO, play.requestCode);
        assertEquals(PhotoEditorActivity.class.getName(), play.intent.getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void selectedItemsAreDuplicatedSharedDeletedAndEdited() throws Exception {
        Project project = Fixtures.photoProject("Select", 2);
        open(project, 2);
        // A long press starts selection with one item, and a plain click while selecting adds a
        // second one. With two items selected the edit button is hidden.
        card(0).performLongClick();
        assertEquals("1 item selected", selected());
        card(1).performClick();
        assertEquals("2 items selected", selected());
        assertFalse(grid.findViewById(R.id.projectItemsScreenSelectedItemsEdit).isShown());

        grid.findViewById(R.id.projectItemsScreenSelectedItemsDuplicate).performClick();
        // The count is polled rather than asserted at once: duplicating two items grows the list
        // from 2 to 4, and the selection controls close when it is done.
        Fixtures.waitFor(() -> cards.getAdapter().getItemCount() == 4 && !grid.findViewById(R.id.projectItemsScreenSelectedControls).isShown());
        List<ProjectItem> items = Fixtures.items(project.getId());
        assertEquals(4, items.size());
        // The copy at index 3 has its own file on disk, and that file is not empty.
        assertTrue(new File(items.get(3).getFilePath()).length() > 0);

        // Positions 2 and 3 only exist after the duplicate, so the list is given time to bind them
        // before card(2) is used.
        Fixtures.idle(200);
        card(2).performLongClick();
        card(3).performClick();
        grid.findViewById(R.id.projectItemsScreenSelectedItemsShare).performClick();
        // Sharing starts a chooser, and the real share intent is carried inside it under
        // EXTRA_INTENT. It sends both selected files as EXTRA_STREAM.
        Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The two duplicates are still selected after sharing, so Delete plus the positive button
        // removes only them. The first two stored items stay unchanged, and the duplicate's file
        // is deleted from disk.
        shadowOf(grid).clickMenuItem(R.id.projectItemsMenuDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> cards.getAdapter().getItemCount() == 2);
        assertEquals(items.subList(0, 2), Fixtures.items(project.getId()));
        assertFalse(new File(items.get(3).getFilePath()).exists());

        Fixtures.idle(200);
        // Exactly one selected item shows the edit button, which opens the details screen with
        // that item's index (1) under "BaseActivityProjectItemIndex".
        card(1).performLongClick();
        grid.findViewById(R.id.projectItemsScreenSelectedItemsEdit).performClick();
        IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_DETAILS, edit.requestCode);
        assertEquals(ProjectItemDetailsActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("BaseActivityProjectItemIndex", -1));
    }

    @Test
    public void slowDragFromALongPressSavesTheOrderAndALongPressAloneKeepsItsSelection() throws Exception {
        Project project = Fixtures.photoProject("Drag", 3);
        open(project, 3);
        List<String> paths = new ArrayList<>();
        // File paths taken before the drag identify each item, so the stored order can be compared
        // afterwards.
        for (ProjectItem item : Fixtures.items(project.getId())) paths.add(item.getFilePath());
        // The drag distance is 1.3 times the spacing between the first two cards. With cards 100
        // px apart the finger moves 130 px, past the second card, and the stored order becomes [1,
        // 0, 2].
        press(card(0), 1.3f * (card(1).getLeft() - card(0).getLeft()));
        List<String> stored = new ArrayList<>();
        for (ProjectItem item : Fixtures.items(project.getId())) stored.add(item.getFilePath());
        assertEquals(List.of(paths.get(1), paths.get(0), paths.get(2)), stored);
        // A press with dx 0 is a long press with no movement. It must leave the item selected
        // instead of reordering anything.
        press(card(2), 0);
        assertTrue(grid.findViewById(R.id.projectItemsScreenSelectedControls).isShown());
        assertEquals("1 item selected", selected());
    }

    @Test
    public void playOpensTheVideoEditorAfterACardIsSelectedAndUnselected() throws Exception {
        // Rebinding a card that is not the last (select, then unselect) leaves no "still loading" behind: Play opens the editor.
        Fixtures.awaitExampleProject();
        // The project is created straight through ProjectDao and switched to VIDEO, so Play should
        // open EditorActivity rather than the photo editor.
        Project project = Fixtures.await(ProjectDao.createProject());
        project.setType(ProjectItemsType.VIDEO);
        Fixtures.await(ProjectDao.updateProject(project));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clips");
        // Two sample clips are copied into the app's "clips" folder and saved as video items of
        // the project.
        Fixtures.await(ProjectItemsDao.saveVideoItem(project.getId(), MediaFixtures.copy("clip_a.mp4", dir).getPath()));
        Fixtures.await(ProjectItemsDao.saveVideoItem(project.getId(), MediaFixtures.copy("clip_b.mp4", dir).getPath()));
        open(project, 2);
        ProjectItemsRecyclerAdapter adapter = (ProjectItemsRecyclerAdapter) cards.getAdapter();
        // Selection starts only after the adapter reports it has finished loading.
        Fixtures.waitFor(() -> !adapter.isLoading());
        // The same card is long-pressed twice, which selects it and then unselects it, with a
        // pause between so each bind completes.
        card(0).performLongClick();
        Fixtures.idle(200);
        card(0).performLongClick();
        Fixtures.idle(500);
        grid.findViewById(R.id.projectItemsScreenPlayImage).performClick();
        // No toast may appear when Play is pressed. A toast would mean the grid refused to start
        // the editor.
        assertNull(ShadowToast.getTextOfLatestToast());
        IntentForResult play = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), play.intent.getComponent().getClassName());
    }

    /** A long press through the window, a slow drag by dx over half a second as a finger moves, then the finger lifted. */
    private void press(View view, float dx) {
        // Window coordinates are used because the events go to the activity's dispatchTouchEvent,
        // and x,y is the centre of the view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Every event shares this down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger rests 700 ms before moving, so the long press fires first and the drag starts
        // from it.
        Fixtures.idle(700);
        // Ten moves, each 60 ms apart, advance the finger by one tenth of dx. With dx = 130 the
        // steps are x+13, x+26 and so on up to x+130.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            Fixtures.idle(60);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // The pause after lifting lets the drop finish and the new order be saved before the items
        // are read back.
        Fixtures.idle(500);
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        // Runs after every test in this class.
        LaunchApp.forgetFileProviderRoots();
    }
}
