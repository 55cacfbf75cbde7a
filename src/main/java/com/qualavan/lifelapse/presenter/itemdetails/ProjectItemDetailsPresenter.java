/*
 * Contract between the item details screen and its presenter: the presenter loads a project's
 * items into the View's adapter, confirms and performs deletions, records edited items and closes
 * the screen with a result.
 */
package com.qualavan.lifelapse.presenter.itemdetails;

import android.content.Context;

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;
import com.qualavan.lifelapse.model.entities.ProjectItem;

import java.util.ArrayList;

public interface ProjectItemDetailsPresenter extends BaseActivityPresenter<ProjectItemDetailsPresenter.View> {
    void getProjectItems(long projectId, boolean goToLast);

    void createDeleteDialog(Context context, ProjectItem item);

    void updateItem(ProjectItem item);

    void closeScreenWithResult();

    interface View extends BaseActivityPresenter.View {
        void setAdapter(ArrayList<ProjectItem> items, boolean goToLast);

        void updateAdapter(ProjectItem item);
    }
}
