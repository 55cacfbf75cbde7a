/*
 * Dagger module that provides EditPhotoActivity's presenter as a new
 * EditPhotoActivityPresenterImpl around the activity cast to EditPhotoActivityPresenter.View,
 * which fails if the activity lacks that interface.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenter
import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenterImpl
import com.qualavan.lifelapse.view.activities.EditPhotoActivity
import dagger.Module
import dagger.Provides

@Module
class EditPhotoActivityModule {
    @Provides
    internal fun editPhotoPresenter(editPhotoActivity: EditPhotoActivity): EditPhotoActivityPresenter {
        return EditPhotoActivityPresenterImpl(editPhotoActivity as EditPhotoActivityPresenter.View)
    }

}
