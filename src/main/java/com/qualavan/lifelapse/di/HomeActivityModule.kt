/*
 * Binds the HomePresenter interface to HomePresenterImpl, built around the HomeActivity instance.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.academy.HomePresenter
import com.qualavan.lifelapse.view.activities.academy.HomePresenterImpl

import dagger.Module
import dagger.Provides

@Module
class HomeActivityModule {

    /**
     * The HomeActivity parameter must already be bound in the component.
     */
    @Provides
    internal fun homePresenter(homeActivity: HomeActivity): HomePresenter {
        return HomePresenterImpl(homeActivity)
    }
}
