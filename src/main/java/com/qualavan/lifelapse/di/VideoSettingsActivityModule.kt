/*
 * Binds the VideoSettingsActivityPresenter interface to its implementation, constructed around the
 * VideoSettingsActivity.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.videosettings.VideoSettingsActivityPresenter
import com.qualavan.lifelapse.presenter.videosettings.VideoSettingsActivityPresenterImpl
import com.qualavan.lifelapse.view.activities.VideoSettingsActivity

import dagger.Module
import dagger.Provides

@Module
class VideoSettingsActivityModule {

    /**
     * Consumers must request the interface type; the implementation class itself has no binding
     * here.
     */
    @Provides
    internal fun videoSettingsPresenter(videoSettingsActivity: VideoSettingsActivity): VideoSettingsActivityPresenter {
        return VideoSettingsActivityPresenterImpl(videoSettingsActivity)
    }

}
