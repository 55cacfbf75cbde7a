/*
 * Callbacks that a camera control bar uses to report button taps and picked values: exposure and
 * white balance with their locks, grid and custom grid, timer, visibility and time-lapse. Each
 * event arrives through its own method.
 */
package com.qualavan.lifelapse.view.widgets.controlbar.interfaces;

import android.view.View;

import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.TimerType;

public interface OnCameraControlbarClickListener {

    void onPopupItemClicked(View view, int index);

    void onVisibilityClicked();

    void onExpClicked(boolean enabled);

    void onExpLockClicked();

    void onWbClicked(boolean enabled);

    void onWbLockClicked();

    void onGridClicked();

    void onTimerClicked();

    void onTimerValueSelected(TimerType type, boolean enabled);

    void onGridSelected(GridType type);

    void onGridCustomClicked();

    void onGridCustomSelected(GridCustomType type);

    /**
     * The float is passed through as given, and this interface sets no range on it.
     */
    void onExpValueSelected(float value);

    void onWbValueSelected(WhiteBalance value);

    void onTimeLapseSet(boolean checked);
}
