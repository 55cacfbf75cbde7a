/*
 * Dagger module that gives ShareActivity a SharePresenter, built as a new SharePresenterImpl
 * around the activity cast to SharePresenter.View at each injection.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.share.SharePresenter
import com.qualavan.lifelapse.presenter.share.SharePresenterImpl
import com.qualavan.lifelapse.view.activities.ShareActivity
import dagger.Module
import dagger.Provides

@Module
class ActivityModule {
    @Provides
    internal fun sharePresenter(shareActivity: ShareActivity): SharePresenter {
        return SharePresenterImpl(shareActivity as SharePresenter.View)
    }
}
