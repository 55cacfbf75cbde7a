/*
 * Binds the StorePresenter interface to StorePresenterImpl, built around the StoreActivity.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.shop.StorePresenter
import com.qualavan.lifelapse.presenter.shop.StorePresenterImpl
import com.qualavan.lifelapse.view.activities.store.StoreActivity

import dagger.Module
import dagger.Provides

@Module
class StoreActivityModule {

    /**
     * Each injection creates a new presenter for the given activity.
     */
    @Provides
    internal fun storePresenter(storeActivity: StoreActivity): StorePresenter {
        return StorePresenterImpl(storeActivity)
    }

}
