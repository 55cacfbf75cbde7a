/*
 * Declares the contract for the video settings screen: the presenter receives a project id and an
 * orientation and camera pair to save, and the view marks the selected camera and dimension or
 * closes the settings.
 */
package com.qualavan.lifelapse.presenter.videosettings;

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;

public interface VideoSettingsActivityPresenter extends BaseActivityPresenter<VideoSettingsActivityPresenter.View> {
    void setProjectId(long id);

    void saveVideoSettings(int orientation, int camera);

    interface View extends BaseActivityPresenter.View {
        void setCameraSelected(int cameraId);

        void setDimensionSelected(int resolutionId);

        void closeSettings();
    }
}
