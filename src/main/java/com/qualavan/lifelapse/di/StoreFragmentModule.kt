/*
 * Binds the StoreFragPresenter interface to StoreFragPresenterImpl, built around the
 * StoreFragment.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment
import com.qualavan.lifelapse.view.activities.academy.vm.StoreFragPresenter
import com.qualavan.lifelapse.view.activities.academy.vm.StoreFragPresenterImpl

import dagger.Module
import dagger.Provides

@Module
class StoreFragmentModule {

    /**
     * Unscoped, so each injection constructs a fresh presenter for the fragment.
     */
    @Provides
    internal fun storeFragmentPresenter(fragment: StoreFragment): StoreFragPresenter {
        return StoreFragPresenterImpl(fragment)
    }

}
