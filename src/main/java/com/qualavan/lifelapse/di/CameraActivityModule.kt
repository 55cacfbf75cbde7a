/*
 * Dagger module that builds CameraActivity's CameraPresenter as a new CameraPresenterImpl. It uses
 * the activity cast to CameraPresenter.View plus an injected PreviousBitmapBuilder, and the cast
 * fails if the activity lacks that interface.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.model.facades.PreviousBitmapBuilder
import com.qualavan.lifelapse.presenter.camera.CameraPresenter
import com.qualavan.lifelapse.presenter.camera.CameraPresenterImpl
import com.qualavan.lifelapse.view.activities.CameraActivity
import dagger.Module
import dagger.Provides

@Module
class CameraActivityModule {
    @Provides
    internal fun cameraPresenter(cameraActivity: CameraActivity, previousBitmapBuilder: PreviousBitmapBuilder): CameraPresenter {
        return CameraPresenterImpl(cameraActivity as CameraPresenter.View
                , previousBitmapBuilder)
    }
}
