/*
 * Tests the two control-bar adapters on their own, with no activity. It checks the grid adapter's
 * selected position as the selection and the list type change, and checks that the white-balance
 * adapter clears its tint when a row is reused. The plain Application in @Config keeps the app's
 * own application class out of the test.
 */
package com.qualavan.lifelapse.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;
import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarGridAdapter;
import com.qualavan.lifelapse.view.adapters.controlbar.CameraControlbarWBRecyclerAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The control-bar lists: the grid list scrolls to the selected row, the white-balance list tints only it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlbarAdaptersTest {
    @Test
    public void gridListGivesTheSelectedRowsPosition() {
        // The test only reads positions, so null is passed as the constructor argument.
        CameraControlbarGridAdapter adapter = new CameraControlbarGridAdapter(null);
        // After NORMAL and then CUSTOM are selected, the position must read 1. After
        // setGridListType(true) switches the list type, it must read 0.
        adapter.setSelectedGrid(GridType.NORMAL);
        adapter.setSelectedGrid(GridCustomType.CUSTOM);
        assertEquals(1, adapter.getSelectedPosition());
        adapter.setGridListType(true);
        assertEquals(0, adapter.getSelectedPosition());
    }

    @Test
    public void whiteBalanceRowLosesTheTintWhenRecycledForAnotherValue() {
        // Themed context so the row layout inflates with the app's attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CameraControlbarWBRecyclerAdapter adapter = new CameraControlbarWBRecyclerAdapter(WhiteBalance.AUTO, null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // The holder bound at the selected position (AUTO) gets a colour filter. Rebinding the
        // same holder at position 1 must clear it, as a recycled row needs.
        adapter.onBindViewHolder((CameraControlbarWBRecyclerAdapter.ImageViewHolder) holder, adapter.getSelectedPosition());
        assertNotNull(((ImageView) holder.itemView).getColorFilter());
        adapter.onBindViewHolder((CameraControlbarWBRecyclerAdapter.ImageViewHolder) holder, 1);
        assertNull(((ImageView) holder.itemView).getColorFilter());
    }
}
