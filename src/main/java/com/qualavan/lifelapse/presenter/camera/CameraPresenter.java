/*
 * Defines the contract between the camera screen's presenter and its view. The view exposes UI
 * operations such as grid, facing, capture and timer display. The presenter exposes project data,
 * capture and time-lapse control, grid choice and timer and audio settings.
 */
package com.qualavan.lifelapse.presenter.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Grid;
import com.otaliastudios.cameraview.SessionType;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.TimerType;

import java.io.File;

public interface CameraPresenter extends BaseActivityPresenter<CameraPresenter.View> {

    /**
     * Interface fields are implicitly public static final; this is a boxed Long, so compare it
     * with equals rather than ==, which checks identity.
     */
    Long NEW_PROJECT = (long) -1;

    /**
     * Combines both base view contracts, so an implementing screen must provide the methods of
     * each.
     */
    interface View extends BaseActivityPresenter.View, BaseActivityPresenterImpl.View {

        void unlockUi(int elementId, boolean lock);

        void setGrid(Grid gridType);

        void changeSessionType(SessionType sessionType);

        void updatePreviousItem();

        void rotateImages();

        void updateCameraOrientation(int angle);

        void setFacing(Facing facing);

        void capture(boolean show);

        void setPhotoTimerVisibility(int visibility);

        void setPhotoTimerText(String text);

        void hideItemsTypeSelection(boolean visible);

        int[] getPreviousViewSize();

        int[] getPictureSize();

        void setCustomGridState(boolean state);

        void setCustomGridPointState(boolean defaultPlace);

        void showProgressBar(boolean show);

        void showTutorial();
    }

    /**
     * Takes a boxed Long, so a null id is possible by type, and NEW_PROJECT is a value of the same
     * type.
     */
    void initProjectData(Context context, Long projectId);

    boolean isEmptyItem();

    long getProjectId();

    String getProjectName();

    SessionType getProjectType();

    int getProjectOrientationDegree();

    Boolean isNew();

    Boolean isPhotoProject();

    boolean isProjectCanPlay();

    boolean isStoreLock();

    boolean isTimeLapseStarted();

    void setIsRotating(boolean isRotating);

    void onGridSelected(GridType gType);

    void onGridCustomSelected(GridCustomType gType);

    Bitmap getPreviousBitmap();

    int getAngle();

    void startTimeLapse();

    void stopTimeLapse();

    void take(SessionType sessionType);

    /**
     * Photo items arrive as raw bytes and video items arrive as a file, each together with the
     * camera facing in use.
     */
    void createNewPhotoItem(Context context, byte[] data, Facing facing);

    void createNewVideoItem(File path, Context context, Facing facing);

    void checkShowTutorial(Context context);

    void checkOrientation(int angle);

    void setCapturingFlag(boolean flag);

    void closeActivity();

    boolean isNotCapturing();

    TimerType getTimerSetting();

    void setTimerSetting(TimerType timerSetting);

    long getVideoOffset();

    void setAudioIsOn(Context context);

    void setDefaultGrid(GridType gridType, GridCustomType gridCustomType);

    File getCacheVideoFile(String dirPath);
}
