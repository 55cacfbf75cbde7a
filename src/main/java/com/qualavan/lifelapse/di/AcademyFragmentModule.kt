/*
 * Dagger module that provides AcademyFragment's AcademyPresenter by casting the fragment to
 * AcademyPresenter.ViewState and wrapping it in a new AcademyPresenterImpl; the cast fails at
 * injection if the fragment lacks that interface.
 */
package com.qualavan.lifelapse.di

import com.qualavan.lifelapse.view.activities.academy.fragments.AcademyFragment
import com.qualavan.lifelapse.view.activities.academy.vm.AcademyPresenter
import com.qualavan.lifelapse.view.activities.academy.vm.AcademyPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class AcademyFragmentModule {
    @Provides
    internal fun academyFragmentPresenter(fragmentView: AcademyFragment): AcademyPresenter {
        return AcademyPresenterImpl(fragmentView as AcademyPresenter.ViewState)
    }
}
