/*
 * Forwards a long press on a project card to the holder's itemLongClick, which enters selecting
 * mode. Returning its result, always true, marks the press as consumed, so no click follows it.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;

class ProjectItemViewHolderLongClickListener implements View.OnLongClickListener {

    final ProjectItemsRecyclerAdapter$ProjectItemViewHolder_ViewBinding binding;
    final ProjectItemsRecyclerAdapter.ProjectItemViewHolder target;

    ProjectItemViewHolderLongClickListener(ProjectItemsRecyclerAdapter$ProjectItemViewHolder_ViewBinding binding,
                                           ProjectItemsRecyclerAdapter.ProjectItemViewHolder target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        return target.itemLongClick();
    }
}
