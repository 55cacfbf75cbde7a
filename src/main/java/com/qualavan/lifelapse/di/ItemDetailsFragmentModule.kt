/*
 * Builds the item details presenter from the fragment and the item it holds.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.itemdetails.ItemDetailsPresenter
import com.qualavan.lifelapse.presenter.itemdetails.ItemDetailsPresenterImpl
import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment

import dagger.Module
import dagger.Provides

@Module
class ItemDetailsFragmentModule {

    @Provides
    internal fun itemDetailsPresenter(fragmentView: ItemDetailsFragment): ItemDetailsPresenter {
        // The item!! throws NullPointerException if the fragment's item is still null at injection
        // time, so it must be set before the fragment is injected.
        return ItemDetailsPresenterImpl(
            fragmentView,
            fragmentView.item!!
        )
    }

}
