/*
 * Application-wide singleton Dagger component that injects MainApplication and is assembled from
 * AppModule, FoldersModule and FacadesModule. It exposes context and appMediator and injects
 * SplashPresenter members. Its builder accepts a FoldersModule instance before build.
 */
package com.qualavan.lifelapse.di

import android.content.Context
import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.base.AppMediator
import com.qualavan.lifelapse.presenter.splash.SplashPresenter
import dagger.Component
import dagger.android.AndroidInjector
import javax.inject.Singleton

@Component(modules = [
    (AppModule::class),
    (FoldersModule::class),
    (FacadesModule::class)])
@Singleton
interface AppComponent : AndroidInjector<MainApplication> {

    val context: Context
    val appMediator: AppMediator

    fun inject(splashPresenter: SplashPresenter)

    @Component.Builder
    abstract class Builder : AndroidInjector.Builder<MainApplication>() {
        abstract override fun build(): AppComponent
        internal abstract fun folderModule(foldersModule: FoldersModule): Builder
    }
}
