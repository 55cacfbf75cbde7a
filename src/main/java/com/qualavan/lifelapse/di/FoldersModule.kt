/*
 * Gives a Dagger graph two directories, told apart by @Named qualifiers, plus the Context passed
 * to the constructor and an AppMediator.
 */
package com.qualavan.lifelapse.di

import android.content.Context
import android.os.Environment

import com.qualavan.lifelapse.base.AppMediator

import dagger.Module
import dagger.Provides

import java.io.File

import javax.inject.Named

@Module
class FoldersModule(private val context: Context) {

    @Provides
    @Named("TEMP_DIR")
    internal fun getTmpDir(): File {
        return context.cacheDir
    }

    @Provides
    @Named("PROJECTS_DIR")
    internal fun getProjectsDir(): File {
        // Shared public Downloads directory on external storage, not an app-private folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }

    /**
     * Always the same Context instance given when this module was constructed.
     */
    @Provides
    fun context1(): Context {
        return context
    }

    /**
     * Unscoped, so every injection gets a new AppMediator.
     */
    @Provides
    fun appMediator(): AppMediator {
        return AppMediator()
    }
}
