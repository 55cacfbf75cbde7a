/*
 * Declares a Dagger module with no bindings, so it adds nothing.
 */
package com.qualavan.lifelapse.di

import dagger.Module

@Module
class SettingsFragmentModule {
}
