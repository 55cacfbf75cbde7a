/*
 * Backs the item details screen: it loads a project's items into the view, runs a
 * confirm-then-delete flow for one item at a time, and records which items were deleted or
 * updated. The item waiting to be deleted is kept in the item field from createDeleteDialog until
 * the dialog callbacks run. removedItems and updateIds grow over the screen's life.
 * closeScreenWithResult hands both collections back to the calling screen, and onDestroy disposes
 * the latest delete subscription.
 */
package com.qualavan.lifelapse.presenter.itemdetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl;
import com.qualavan.lifelapse.model.entities.DialogType;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.managers.DialogManager;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProjectItemDetailsPresenterImpl extends BaseActivityPresenterImpl<ProjectItemDetailsPresenter.View> implements ProjectItemDetailsPresenter {
    private Disposable disposable;
    /**
     * Ids of edited items, kept free of duplicates by updateItem and pruned when an item is
     * deleted.
     */
    private final ArrayList<Long> updateIds = new ArrayList<>();
    /**
     * Items whose deletion was started; the last entry is taken back off when its delete fails.
     */
    private final ArrayList<ProjectItem> removedItems = new ArrayList<>();
    /**
     * Item waiting on the delete dialog; set by createDeleteDialog and reset to null on cancel, on
     * success and on failure.
     */
    private ProjectItem item = null;

    public ProjectItemDetailsPresenterImpl(ProjectItemDetailsPresenter.View view) {
        setView(view);
    }

    @Override
    public void getProjectItems(long projectId, boolean goToLast) {
        // A projectId of -1 means no project, so nothing is loaded; load errors are swallowed and
        // leave the adapter untouched.
        if (projectId != -1) {
            ProjectItemsDao.getAllProjectItems(projectId, false, -1, -1)
                    .subscribe(items -> {
                        if (getView() != null) {
                            getView().setAdapter(items, goToLast);
                        }
                    }, throwable -> {
                    });
        }
    }

    @Override
    public void createDeleteDialog(Context context, ProjectItem item) {
        if (item != null) {
            this.item = item;
            // Only PHOTO uses its enum name, giving "photo"; any other type is worded as "video
            // clip".
            String typeName = (item.getType() == ProjectItemsType.PHOTO) ? item.getType().name().toLowerCase() : "video clip";
            // Every occurrence of the word type in the title and message resources is replaced by
            // that name.
            String title = context.getString(R.string.item_details_screen_delete_dialog_title_text).replace("type", typeName);
            String message = context.getString(R.string.item_details_screen_delete_dialog_msg_text).replace("type", typeName);
            setDialogManager(new DialogManager());
            getDialogManager().createDialog(context, DialogType.DELETE, this, title, message,
                    R.string.item_details_screen_delete_dialog_positive_btn_text, R.string.dialog_btn_cancel_text, -1);
        }
    }

    @Override
    public void positiveClicked(Context context, DialogType type) {
        super.positiveClicked(context, type);
        if (type == DialogType.DELETE && item != null) {
            // The item is recorded before the delete runs, so the failure handler undoes it by
            // removing the last entry.
            removedItems.add(item);
            disposable = ProjectItemsDao.removeProjectItemById(item.getId(), item.getProjectId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        if (item != null) {
                            item.clear();
                            // A deleted item's id is dropped from the updated ids so the caller
                            // does not get the same item in both lists.
                            updateIds.remove(item.getId());
                            item = null;
                        }

                        if (getView() != null) {
                            // The view receives null, since item has just been cleared.
                            getView().updateAdapter(null);
                        }
                    }, throwable -> {
                        removedItems.remove(removedItems.size() - 1);
                        item = null;
                    });
        }
    }

    @Override
    public void negativeClicked(Context context, DialogType type) {
        super.negativeClicked(context, type);
        item = null;
    }

    @Override
    public void updateItem(ProjectItem item) {
        // Null is ignored and each id is stored once; updating id 7 twice leaves updateIds as [7].
        if (item != null && !updateIds.contains(item.getId())) {
            updateIds.add(item.getId());
        }
    }

    @Override
    public void closeScreenWithResult() {
        if (getView() != null) {
            // Extras are sent only when something was deleted or updated, under the keys the caller
            // reads.
            if (!removedItems.isEmpty() || !updateIds.isEmpty()) {
                Bundle args = new Bundle();
                args.putParcelableArrayList("BaseActivityProjectItemRemovedItems", removedItems);
                args.putSerializable("BaseActivityProjectItemUpdatedIds", updateIds);
                getView().closeActivityForResult(Activity.RESULT_OK, args);
            } else {
                getView().closeActivityForResult(Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            // Stops a delete still in flight so its callbacks do not reach this presenter after
            // destruction; only the latest delete is held here.
            disposable.dispose();
        }
        super.onDestroy();
    }
}
