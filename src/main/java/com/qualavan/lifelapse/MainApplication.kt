/*
 * Application entry point: it builds the Dagger component and keeps both itself and that component
 * in companion fields for static access. In onCreate it initializes key-value storage, restores a
 * first-launch flag into AppStore, configures UI, image, analytics, Realm and billing libraries,
 * and increments the review counter. It then inserts an example project on a background thread.
 */
package com.qualavan.lifelapse

import androidx.appcompat.app.AppCompatDelegate
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import com.glidebitmappool.GlideBitmapPool
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.qualavan.lifelapse.di.AppComponent
import com.qualavan.lifelapse.di.DaggerAppComponent
import com.qualavan.lifelapse.di.FoldersModule
import com.qualavan.lifelapse.model.ExampleProjectServant
import com.qualavan.lifelapse.model.managers.BillingManager
import com.qualavan.lifelapse.model.managers.TimeManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.RealmMigrations
import com.qualavan.lifelapse.model.store.sp.ReviewSharedPreferences
import com.qualavan.lifelapse.tools.kit.CacheKit
import com.qualavan.lifelapse.tools.view_tools.ActivityManagerDetacher
import dagger.android.AndroidInjector
import dagger.android.support.DaggerApplication
import io.branch.referral.Branch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Date
import rx_activity_result2.RxActivityResult

class MainApplication : DaggerApplication() {

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return DaggerAppComponent.builder().folderModule(FoldersModule(this)).create(this).apply {
            // The cast assumes the generated component implements AppComponent; the companion
            // field is set as a side effect of building the injector.
            appComponent = this as AppComponent
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityManagerDetacher())
        RxActivityResult.register(this)
        // Reading MainApplication.app before this assignment throws
        // UninitializedPropertyAccessException.
        app = this

        //Init key-value storage
        Hawk.init(this).build()

        //Init app preferences
        val cacheKit = CacheKit("FirstLaunchApphSharedPreferenceFileName")
        // Stored flag paired with its expiration check
        val firstLaunch: Pair<Boolean, Boolean>? = try {
            // A missing key returns the whitespace default, which Gson parses to null, so
            // firstLaunch becomes null.
            val json = cacheKit.mPrefs.getString("FirstLaunchAppSharedPreferenceKey", " ")
            val deltaTime = cacheKit.mPrefs.getLong("FirstLaunchAppSharedPreferenceKey" + "deltaTime", -1L)
            val first: Boolean? = if (json != null) Gson().fromJson(json, BooleanTypeToken().type) else null
            // Expired when no time was stored (-1) or the stored epoch millis are not after now.
            val expired = deltaTime <= 0L || deltaTime <= Date().time
            first?.let { Pair(it, expired) }
        } catch (e: Exception) {
            null
        }
        // AppStore.isFirstRunApp is only overwritten when a stored flag was parsed; otherwise it
        // keeps its default.
        firstLaunch?.let { AppStore.isFirstRunApp = it.first }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        EmojiCompat.init(BundledEmojiCompatConfig(this))
        // Pool size is 30 MiB, i.e. 31,457,280 bytes.
        GlideBitmapPool.initialize(1024 * 1024 * 30)
        TimeManager.init()

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        Branch.getAutoInstance(this)

        //Init Realm
        Realm.init(this)
        // Realm.init must run before this; version 8 with RealmMigrations lets older on-disk
        // schemas be upgraded.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(8L).migration(RealmMigrations()).build())

        BillingManager.init(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        ReviewSharedPreferences.increaseReviewTimes(this)

        // Results are delivered on the main thread, which is still busy in onCreate, so callbacks
        // run only after this field is assigned and can dispose it.
        disposable = ExampleProjectServant().addExampleProjectIfCan().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    disposable?.dispose()
                }
                .subscribe({
                    disposable?.dispose()
                }, {
                    disposable?.dispose()
                })
    }

    /**
     * Holds the example-project subscription so its callbacks can dispose it.
     */
    private var disposable: Disposable? = null

    companion object {
        /**
         * Both are lateinit; they are valid only after onCreate and applicationInjector have run.
         */
        lateinit var app: MainApplication
        lateinit var appComponent: AppComponent
    }
}
