package com.qualavan.lifelapse.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import androidx.appcompat.view.ContextThemeWrapper;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.WhiteBalance;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.TimerType;
import com.qualavan.lifelapse.model.store.sp.CameraSettingsSharedPreferences;
import com.qualavan.lifelapse.view.widgets.controlbar.CameraControlbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values picked in the control bar's lists reach the camera through the bar's listener and are kept for the next session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraControlbarTest {
    @Test
    public void pickedSettingsReachTheCameraAndAreKept() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CameraView camera = new CameraView(context, null);
        CameraControlbar bar = new CameraControlbar(context, Robolectric.buildAttributeSet().build());
        TimerType[] timer = new TimerType[1];
        bar.setListener(new CameraControlbar.OnCameraControlbarListener() {
            @Override public void onTimerValueSelected(TimerType timerValue) { timer[0] = timerValue; }
            @Override public void onWbValueSelected(WhiteBalance wbMode) { camera.setWhiteBalance(wbMode); }
            @Override public void onExpValueSelected(float expValue) { camera.setExposureCorrection(expValue); }
            @Override public void onAutoWbLockSelected() { camera.changeAutoWhiteBalanceLock(); }
            @Override public void onAutoExpLockSelected() { camera.changeAutoExposureLock(); }
            @Override public void onTimeLapseSet(boolean isTimeLapse) {}
            @Override public void onVisibilityChange(int progress) {}
            @Override public void onGridSelected(GridType gridType) {}
            @Override public void onGridCustomSelected(GridCustomType gridType) {}
            @Override public void onGridCustomReset() {}
            @Override public void onAdapterChange(int adapterTypeNew) {}
            @Override public void closeActivity() {}
            @Override public void popUpClicked(int position, View view) {}
        });
        bar.onWbValueSelected(WhiteBalance.CLOUDY);
        bar.onExpValueSelected(1.5f);
        bar.onTimerValueSelected(TimerType.SECOND_3, true);
        bar.onGridSelected(GridType.NORMAL);
        assertEquals(WhiteBalance.CLOUDY, camera.getWhiteBalance());
        assertEquals(1.5f, camera.getExposureCorrection(), 0f);
        assertEquals(TimerType.SECOND_3, timer[0]);
        assertEquals(WhiteBalance.CLOUDY, CameraSettingsSharedPreferences.getWbMode(context));
        assertEquals(1.5f, CameraSettingsSharedPreferences.getExpValue(context), 0f);
        assertEquals(TimerType.SECOND_3, CameraSettingsSharedPreferences.getTimerValue(context, true));
        assertEquals(GridType.NORMAL, CameraSettingsSharedPreferences.getGridType(context));
    }
}
