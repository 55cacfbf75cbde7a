/*
 * Robolectric tests for ProjectItemsActivity's name field and image import. Each test builds its
 * own grid through Fixtures.grid and checks what is stored with ProjectDao or Fixtures.items.
 * Import is simulated by taking the intent the grid started and feeding results back through the
 * Robolectric shadows; when a permission request is involved, the test answers it by hand.
 */
package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.view.activities.ImagesSelectActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The items grid: name edited in place, import through the picker, import with storage refused. */
@RunWith(RobolectricTestRunner.class)
public class ProjectItemsScreenTest {
    @Test
    public void nameEditedInPlaceIsSaved() throws Exception {
        Project project = Fixtures.photoProject("Garden", 1);
        ProjectItemsActivity grid = Fixtures.grid(project, 1);
        EditText name = grid.findViewById(R.id.projectItemsScreenProjectName);
        name.performClick();
        // The new name is typed with spaces on both sides before Done is pressed.
        name.setText("  Balcony ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field settles on the trimmed "Balcony", and the stored project name is trimmed the
        // same way.
        Fixtures.waitFor(() -> name.getText().toString().equals("Balcony"));
        assertEquals("Balcony", Fixtures.await(ProjectDao.getProjectById(project.getId())).getName());
    }

    @Test
    public void pickedImagesComeBackAsResultAndBigOnesBecomeItems() throws Exception {
        // Storage permission is granted up front, so the import button opens the selection screen
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Project project = Fixtures.photoProject("Import", 1);
        ProjectItemsActivity grid = Fixtures.grid(project, 1);
        grid.findViewById(R.id.projectItemsScreenImportImage).performClick();
        Intent select = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(ImagesSelectActivity.class.getName(), select.getComponent().getClassName());

        // The selection screen is built from the exact intent the grid started, and it in turn
        // starts its own picker.
        ImagesSelectActivity selectScreen = Robolectric.buildActivity(ImagesSelectActivity.class, select).setup().get();
        Intent picker = shadowOf(selectScreen).getNextStartedActivityForResult().intent;
        // Two images are picked, 300x200 and 100x100, packed into the ClipData a picker returns.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(Fixtures.picture("big", 300, 200)));
        picked.addItem(new ClipData.Item(Uri.fromFile(Fixtures.picture("small", 100, 100))));
        Intent result = new Intent();
        result.setClipData(picked);
        // The picker result goes to the selection screen, and that screen's own result code and
        // intent are handed on to the grid.
        shadowOf(selectScreen).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(grid).receiveResult(select, shadowOf(selectScreen).getResultCode(), shadowOf(selectScreen).getResultIntent());

        RecyclerView list = grid.findViewById(R.id.projectItemsScreenItems);
        // Only the larger image becomes an item, so the count goes from 1 to 2. The smaller one
        // produces the projects_screen_less_image_error toast.
        Fixtures.waitFor(() -> list.getAdapter().getItemCount() == 2 && ShadowToast.getLatestToast() != null);
        List<ProjectItem> items = Fixtures.items(project.getId());
        assertEquals(2, items.size());
        // The new item is the second one stored. It is flagged as an import and has a non-empty
        // file.
        assertTrue(items.get(1).isImport() && new File(items.get(1).getFilePath()).length() > 0);
        assertEquals(grid.getString(R.string.projects_screen_less_image_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstImportMakesThePhotoProjectsDeleteAskAboutPhotos() throws Exception {
        ProjectItemsActivity grid = Fixtures.grid(Fixtures.photoProject("First", 0), 0);
        grid.findViewById(R.id.projectItemsScreenImportImage).performClick();
        // Whatever activity the import button started is the one whose result is answered next.
        Intent settings = shadowOf(grid).getNextStartedActivityForResult().intent;
        // The answer carries one picked image as a Gson JSON array of URI strings under the
        // "images" extra.
        String picked = new Gson().toJson(List.of(Uri.fromFile(Fixtures.picture("first", 300, 200)).toString()));
        shadowOf(grid).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        RecyclerView cards = grid.findViewById(R.id.projectItemsScreenItems);
        Fixtures.waitFor(() -> cards.getAdapter().getItemCount() == 1);
        Fixtures.idle(200);
        // After the first import the single card is long-pressed and Delete is chosen, so the
        // dialog's message can be checked.
        cards.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(grid).clickMenuItem(R.id.projectItemsMenuDelete);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The selected photo will be removed from the project for good.", message.getText().toString());
    }

    @Test
    public void refusedStorageOpensNoPicker() throws Exception {
        Project project = Fixtures.photoProject("Refused", 1);
        ProjectItemsActivity grid = Fixtures.grid(project, 1);
        grid.findViewById(R.id.projectItemsScreenImportImage).performClick();
        // Permission is not granted here, so the click asks for WRITE_EXTERNAL_STORAGE instead of
        // opening anything.
        ShadowActivity.PermissionsRequest asked = shadowOf(grid).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Activities started before the answer are cleared, so the null check below only sees what
        // happens after the refusal.
        shadowOf(grid).clearNextStartedActivities();
        grid.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Fixtures.idle(500);
        // After a refusal nothing is started, and the project keeps its single item.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(1, Fixtures.items(project.getId()).size());
    }
}
