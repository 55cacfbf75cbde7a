/*
 * Checks the item details screen opened from a card in a photo project's grid. openCard builds the
 * grid through Fixtures, clicks a card once its image has loaded and builds
 * ProjectItemDetailsActivity from the intent the click started. closeIntoGrid presses back and
 * hands the details result to the grid under the same intent. The tests cover sharing and deleting
 * a paged item, and the crop editor, whose saved result goes to the details screen and then to the
 * grid.
 */
package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.view.activities.EditPhotoActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.adapters.ItemDetailsPagerAdapter;
import com.qualavan.lifelapse.view.adapters.ProjectItemsRecyclerAdapter;
import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Item details opened from a card of the grid: paging, share, delete and the crop editor, each result back in the grid. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {
    private ProjectItemsActivity grid;
    private RecyclerView cards;
    /**
     * Kept so that closeIntoGrid can answer the same request the grid made.
     */
    private IntentForResult opened;
    private ProjectItemDetailsActivity details;
    private ViewPager pager;

    private void openCard(Project project, int frames, int index) {
        grid = Fixtures.grid(project, frames);
        cards = grid.findViewById(R.id.projectItemsScreenItems);
        // The wait needs both a bound holder and a hidden progress view, so the click lands on a
        // card whose image has loaded.
        Fixtures.waitFor(() -> cards.findViewHolderForAdapterPosition(index) != null
                && !cards.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.projectItemRecyclerProgress).isShown());
        cards.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.projectItemRecyclerElementLayout).performClick();
        opened = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_DETAILS, opened.requestCode);
        details = Robolectric.buildActivity(ProjectItemDetailsActivity.class, opened.intent).setup().get();
        pager = details.findViewById(R.id.itemDetailsScreenPager);
        Fixtures.waitFor(() -> pager.getAdapter() != null);
    }

    /** The page in view: the pager resumes only its current page. */
    private ItemDetailsFragment shownPage() {
        // Returns null when no page is resumed.
        for (Fragment page : details.getSupportFragmentManager().getFragments()) if (page.isResumed()) return (ItemDetailsFragment) page;
        return null;
    }

    private void closeIntoGrid() {
        details.onBackPressed();
        // Leaving by back is expected to finish with RESULT_OK, and that result is handed to the
        // grid under the intent it started.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(grid).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
    }

    @Test
    public void pagedItemIsSharedThenDeletedAndLeavesTheGrid() throws Exception {
        Project project = Fixtures.photoProject("Details", 3);
        openCard(project, 3, 0);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // getCurrentItem(1) gives the item on page 1, the second frame.
        ProjectItem shown = ((ItemDetailsPagerAdapter) pager.getAdapter()).getCurrentItem(1);

        details.findViewById(R.id.itemDetailsScreenShareImage).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the image share; its stream URI path must
        // end with the shown frame's file name.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(new File(shown.getFilePath()).getName()));
        Fixtures.idle(100);

        // Confirming with the positive button deletes the shown item, and the pager drops from 3
        // pages to 2.
        details.findViewById(R.id.itemDetailsScreenDeleteImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(() -> pager.getAdapter().getCount() == 2);
        List<ProjectItem> left = Fixtures.items(project.getId());
        assertEquals(2, left.size());
        // The deleted item is gone from the store and its file is gone from disk.
        assertFalse(left.contains(shown) || new File(shown.getFilePath()).exists());
        // The pager then shows left.get(1), the third frame, which has moved to page 1.
        assertEquals(left.get(1), shownPage().getItem());

        closeIntoGrid();
        Fixtures.waitFor(() -> cards.getAdapter().getItemCount() == 2);
        // Once the result arrives, the grid drops the deleted item too.
        assertFalse(((ProjectItemsRecyclerAdapter) cards.getAdapter()).getProjectItems().contains(shown));
    }

    @Test
    public void editOpensTheCropScreenAndTheSavedCropReachesTheItemAndTheGrid() throws Exception {
        openCard(Fixtures.photoProject("Crop", 2), 2, 0);
        details.findViewById(R.id.itemDetailsScreenEditImage).performClick();
        IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(BaseMvpActivity.REQUEST_CODE_REQUEST_OPEN_EDIT, edit.requestCode);
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());

        EditPhotoActivity crop = Robolectric.buildActivity(EditPhotoActivity.class, edit.intent).setup().get();
        Fixtures.idle(200);
        // Save stores a non-empty crop param on the item and finishes, with the item in its
        // result.
        crop.findViewById(R.id.editPhotoSave).performClick();
        Fixtures.waitFor(crop::isFinishing);
        ProjectItem item = shadowOf(crop).getResultIntent().getParcelableExtra("BaseActivityProjectItem");
        assertNotEquals("", Fixtures.await(ProjectItemsDao.INSTANCE.getProjectItemById(item.getId())).getCropParam());

        // The crop result goes to the details screen under the edit intent; its result to the grid
        // then lists the updated id.
        shadowOf(details).receiveResult(edit.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        closeIntoGrid();
        assertEquals(List.of(item.getId()), shadowOf(details).getResultIntent().getSerializableExtra("BaseActivityProjectItemUpdatedIds"));
        // Row 0 of the grid is expected to pick up the new crop param.
        Fixtures.waitFor(() -> !((ProjectItemsRecyclerAdapter) cards.getAdapter()).getProjectItems().get(0).getCropParam().isEmpty());
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        LaunchApp.forgetFileProviderRoots();
    }
}
