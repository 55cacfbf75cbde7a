/*
 * Supplies a SplashPresenter built around the SplashActivity.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.splash.SplashPresenter
import com.qualavan.lifelapse.view.activities.SplashActivity

import dagger.Module
import dagger.Provides

@Module
class SplashActivityModule {

    /**
     * Dagger binds by return type, so this provides SplashPresenter.
     */
    @Provides
    internal fun cameraPresenter(activity: SplashActivity): SplashPresenter {
        return SplashPresenter(activity)
    }

}
