package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;

import com.qualavan.lifelapse.view.widgets.SegmentControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The segment control of project and video settings: single choice with its listener, days as a multiple choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SegmentControlViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void singleSelectionMovesAndReportsTheTappedIndex() {
        SegmentControlView view = new SegmentControlView(context);
        view.setContent(LayoutInflater.from(context), new String[]{"None", "Hourly", "Daily"});
        List<Integer> tapped = new ArrayList<>();
        view.setOnSelectSegmentListener(segment -> tapped.add(segment.getId()));
        view.setSelection(1);
        view.getChildAt(2).performClick();
        assertArrayEquals(new Integer[]{2}, view.getSelectedItems());
        assertEquals(List.of(1, 2), tapped);
    }

    @Test
    public void multipleSelectionTogglesAndKeepsIndexOrder() {
        SegmentControlView view = new SegmentControlView(context);
        view.setContent(LayoutInflater.from(context), new String[]{"Sun", "Mon", "Tue", "Wed"});
        view.setCanMultipleSelection(true);
        view.setSelection(3);
        view.setSelection(1);
        view.getChildAt(0).performClick();
        view.getChildAt(3).performClick();
        assertArrayEquals(new Integer[]{0, 1}, view.getSelectedItems());
    }
}
