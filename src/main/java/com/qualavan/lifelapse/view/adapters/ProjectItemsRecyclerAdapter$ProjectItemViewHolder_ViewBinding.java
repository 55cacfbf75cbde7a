/*
 * Wires a project card's views into its holder's fields and sets up its click handling. The
 * constructor finds each required view by id in source, casts it to the field's type, routes
 * debounced taps to itemClicked and routes long presses through
 * ProjectItemViewHolderLongClickListener. unbind undoes all of this. It can run only once, because
 * target is nulled first and a second call throws.
 */
package com.qualavan.lifelapse.view.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualavan.lifelapse.R;

public class ProjectItemsRecyclerAdapter$ProjectItemViewHolder_ViewBinding implements Unbinder {
    private ProjectItemsRecyclerAdapter.ProjectItemViewHolder target;

    /**
     * Kept so that unbind can remove the listeners set on the card.
     */
    private View view7f0a02c3;

    public ProjectItemsRecyclerAdapter$ProjectItemViewHolder_ViewBinding(ProjectItemsRecyclerAdapter.ProjectItemViewHolder target, View source) {
        this.target = target;

        View view;
        // Fails with the given description when the layout has no view with this id; the same view
        // serves as the card field and as the click target.
        view = Utils.findRequiredView(source, R.id.projectItemRecyclerElementLayout, "field 'card' and method 'itemClicked'");
        target.card = Utils.castView(view, R.id.projectItemRecyclerElementLayout, "field 'card'", CardView.class);
        view7f0a02c3 = view;
        // Taps that arrive in quick succession are dropped before they reach itemClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.itemClicked();
            }
        });
        view.setOnLongClickListener(new ProjectItemViewHolderLongClickListener(this, target));
        target.ivPreview = Utils.findRequiredViewAsType(source, R.id.projectItemRecyclerElementPreview, "field 'ivPreview'", ImageView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.projectItemRecyclerElementDate, "field 'tvDate'", TextView.class);
        target.flLoad = Utils.findRequiredViewAsType(source, R.id.projectItemRecyclerProgress, "field 'flLoad'", FrameLayout.class);
        target.ivPro = Utils.findRequiredViewAsType(source, R.id.projectItemRecyclerElementPro, "field 'ivPro'", ImageView.class);
        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.projectItemRecyclerSelectedImage, "field 'ivSelected'", ImageView.class);
    }

    @Override
    public void unbind() {
        ProjectItemsRecyclerAdapter.ProjectItemViewHolder target;
        target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target before the fields means any later unbind hits the check above.
        this.target = null;

        target.card = null;
        target.ivPreview = null;
        target.tvDate = null;
        target.flLoad = null;
        target.ivPro = null;
        target.ivSelected = null;

        view7f0a02c3.setOnClickListener(null);
        view7f0a02c3.setOnLongClickListener(null);
        view7f0a02c3 = null;
    }
}
