/*
 * Dagger module that provides ExampleMvpActivity's presenter as a new ExampleMvpPresenterImpl
 * around the activity cast to ExampleMvpPresenter.View, which fails if the activity lacks that
 * interface.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpActivity
import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpPresenter
import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class ExampleMvpActivityModule {
    @Provides
    internal fun exampleMvpActivityPresenter(exampleMvpActivity: ExampleMvpActivity): ExampleMvpPresenter {
        return ExampleMvpPresenterImpl(exampleMvpActivity as ExampleMvpPresenter.View)
    }
}
