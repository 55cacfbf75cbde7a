/*
 * A LinearLayout holds one TextView per title and keeps selection in each child's selected state,
 * so getSelectedItems reads it back from the children. In single mode a tap goes through
 * setSelection, which selects that segment and clears the rest; in multiple mode a tap toggles the
 * segment. Both paths notify the listener with the tapped view.
 */
package com.qualavan.lifelapse.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.lifelapse.R;

import java.util.ArrayList;

/**
 * A row of segments, one per title; the id of each segment view is its index. Single selection
 * unless multiple selection is allowed, where a tap toggles a segment.
 */
public class SegmentControlView extends LinearLayout {

    public interface OnSelectSegmentListener {
        void onSelectSegment(View segment);
    }

    private boolean canMultipleSelection = false;
    private OnSelectSegmentListener listener;

    public SegmentControlView(Context context) {
        super(context);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the old segments first, so calling it again replaces them; the selection mode is read
     * at tap time, not here.
     */
    public void setContent(LayoutInflater inflater, String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView segment = (TextView) inflater.inflate(R.layout.view_segment_item, this, false);
            segment.setText(titles[i]);
            // The id equals the index, which is how a tap maps back to setSelection.
            segment.setId(i);
            segment.setOnClickListener(v -> {
                if (canMultipleSelection) {
                    v.setSelected(!v.isSelected());
                    notifyListener(v);
                } else {
                    setSelection(v.getId());
                }
            });
            addView(segment);
        }
    }

    public void setCanMultipleSelection(boolean canMultipleSelection) {
        this.canMultipleSelection = canMultipleSelection;
    }

    public void setSelection(int index) {
        // An index outside the children is ignored and the listener is not called.
        if (index < 0 || index >= getChildCount()) return;
        if (!canMultipleSelection) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == index);
            }
        } else {
            // In multiple mode this only adds to the selection and never clears another segment.
            getChildAt(index).setSelected(true);
        }
        // The listener is called even when the segment was already selected.
        notifyListener(getChildAt(index));
    }

    /**
     * Indices come out in ascending order, e.g. segments 0 and 2 selected give [0, 2].
     */
    public Integer[] getSelectedItems() {
        ArrayList<Integer> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) selected.add(i);
        }
        return selected.toArray(new Integer[0]);
    }

    public void setOnSelectSegmentListener(OnSelectSegmentListener listener) {
        this.listener = listener;
    }

    private void notifyListener(View segment) {
        if (listener != null) listener.onSelectSegment(segment);
    }
}
