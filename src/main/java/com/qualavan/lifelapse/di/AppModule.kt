/*
 * Root Dagger module that registers a subcomponent for each activity and fragment the app injects.
 * For each method marked with ContributesAndroidInjector, Dagger generates a subcomponent for the
 * returned type, built with the listed module. The dispatching injector from
 * AndroidSupportInjectionModule looks that subcomponent up by class when the screen asks to be
 * injected. Activities get ActivityScope and fragments get FragmentScope, so a scoped binding is
 * shared only within the one injected instance.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpActivity
import com.qualavan.lifelapse.view.activities.CameraActivity
import com.qualavan.lifelapse.view.activities.EditPhotoActivity
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity
import com.qualavan.lifelapse.view.activities.ShareActivity
import com.qualavan.lifelapse.view.activities.SplashActivity
import com.qualavan.lifelapse.view.activities.VideoSettingsActivity
import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.academy.fragments.AcademyFragment
import com.qualavan.lifelapse.view.activities.academy.fragments.ProjectsFragment
import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment
import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment
import com.qualavan.lifelapse.view.activities.editor.EditorActivity
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeFragment
import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeReferFrag
import com.qualavan.lifelapse.view.activities.whatsnew.WhatsNewFragment
import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

/**
 * Including AndroidSupportInjectionModule supplies the injector maps for support-library
 * fragments, which lets the fragment entries below be dispatched.
 */
@Module(includes = [(AndroidSupportInjectionModule::class)])
abstract class AppModule {

    /**
     * The injected instance is bound in each generated subcomponent, which lets modules take the
     * screen itself as a parameter, as the presenter modules here do.
     */
    @ActivityScope
    @ContributesAndroidInjector(modules = [(VideoSettingsActivityModule::class)])
    internal abstract fun videoSettingsActivityInjector(): VideoSettingsActivity

    @ActivityScope
    @ContributesAndroidInjector(modules = [(ProjectItemDetailsActivityModule::class)])
    internal abstract fun projectsItemDetailsActivityInjector(): ProjectItemDetailsActivity

    @ActivityScope
    @ContributesAndroidInjector(modules = [(ProjectSettingsActivityModule::class)])
    internal abstract fun projectsSettingsActivityInjector(): ProjectSettingsActivity

    @ActivityScope
    @ContributesAndroidInjector(modules = [(ProjectItemsActivityModule::class)])
    internal abstract fun projectContentActivityInjector(): ProjectItemsActivity

    /**
     * EditorActivityModule needs FinalVideoBuilder and VideoBuilder bindings, which Dagger must
     * resolve from this subcomponent or the app component.
     */
    @ActivityScope
    @ContributesAndroidInjector(modules = [(EditorActivityModule::class)])
    internal abstract fun editorActivityInjector(): EditorActivity

    /**
     * ShareActivity uses the generically named ActivityModule, whose only binding is its
     * SharePresenter.
     */
    @ActivityScope
    @ContributesAndroidInjector(modules = [(ActivityModule::class)])
    internal abstract fun shareActivityInjector(): ShareActivity

    /**
     * CameraActivityModule needs a PreviousBitmapBuilder, which Dagger must resolve from this
     * subcomponent or the app component.
     */
    @ActivityScope
    @ContributesAndroidInjector(modules = [(CameraActivityModule::class)])
    internal abstract fun cameraActivityInjector(): CameraActivity

    @ActivityScope
    @ContributesAndroidInjector(modules = [(PhotoEditorActivityModule::class)])
    internal abstract fun photoEditorActivity(): PhotoEditorActivity

    @ActivityScope
    @ContributesAndroidInjector(modules = [(HomeActivityModule::class)])
    internal abstract fun homeActivityInjector(): HomeActivity

    /**
     * The annotation order differs from the entries above, but this has no effect.
     */
    @ContributesAndroidInjector(modules = [(StoreActivityModule::class)])
    @ActivityScope
    internal abstract fun storeActivityInjector(): StoreActivity

    @ContributesAndroidInjector(modules = [(EditPhotoActivityModule::class)])
    @ActivityScope
    internal abstract fun editPhotoActivityInjector(): EditPhotoActivity

    @ContributesAndroidInjector(modules = [(SplashActivityModule::class)])
    @ActivityScope
    internal abstract fun splashActivityInjector(): SplashActivity

    /**
     * The method name differs from the returned type, but dagger-android keys injection by the
     * returned class, so the name does not matter.
     */
    @ContributesAndroidInjector(modules = [(ExampleMvpActivityModule::class)])
    @ActivityScope
    internal abstract fun testActivityInjector(): ExampleMvpActivity

    //ContributesAndroidInjector of all of the fragments that the app uses
    @FragmentScope
    @ContributesAndroidInjector(modules = [(ProjectsFragmentModule::class)])
    internal abstract fun projectsFragmentInjector(): ProjectsFragment

    @FragmentScope
    @ContributesAndroidInjector(modules = [(ItemDetailsFragmentModule::class)])
    internal abstract fun itemDetailsFragmentInjector(): ItemDetailsFragment

    /**
     * AcademyFragmentModule builds its presenter from the AcademyFragment instance this
     * subcomponent is created for, which dagger-android binds automatically.
     */
    @FragmentScope
    @ContributesAndroidInjector(modules = [(AcademyFragmentModule::class)])
    internal abstract fun academyFragmentInjector(): AcademyFragment

    @FragmentScope
    @ContributesAndroidInjector(modules = [(StoreFragmentModule::class)])
    internal abstract fun storeFragmentInjector(): StoreFragment

    @FragmentScope
    @ContributesAndroidInjector(modules = [(SettingsFragmentModule::class)])
    internal abstract fun settingsFragmentInjector(): SettingsFragment

    @FragmentScope
    @ContributesAndroidInjector(modules = [(WelcomeFragmentModule::class)])
    internal abstract fun welcomeFragmentInjector(): WelcomeFragment

    @FragmentScope
    @ContributesAndroidInjector(modules = [(WelcomeReferFragModule::class)])
    internal abstract fun welcomeReferFragInjector(): WelcomeReferFrag

    @FragmentScope
    @ContributesAndroidInjector(modules = [(WhatsNewFragmentModule::class)])
    internal abstract fun whatsNewFragmentInjector(): WhatsNewFragment

}
