/*
 * Registers how ItemDetailsFragment instances get injected. The bound factory goes into the
 * AndroidInjector.Factory map under ItemDetailsFragment.class. The subcomponent it creates draws
 * its bindings from ItemDetailsFragmentModule under FragmentScope.
 */
package com.qualavan.lifelapse.di;

import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 This is the module injecting the fragment into the specific subcomponent
 */
@Module(subcomponents = AppModule_ItemDetailsFragmentInjector$app_release.ItemDetailsFragmentSubcomponent.class
)
public abstract class AppModule_ItemDetailsFragmentInjector$app_release {
  /**
   * The class only declares abstract bindings, so the private constructor keeps it from being
   * instantiated.
   */
  private AppModule_ItemDetailsFragmentInjector$app_release() {
  }

  @Binds
  @IntoMap
  @ClassKey(ItemDetailsFragment.class
  )
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ItemDetailsFragmentSubcomponent.Factory builder);

  @Subcomponent(modules = ItemDetailsFragmentModule.class
  )
  @FragmentScope
  public interface ItemDetailsFragmentSubcomponent extends AndroidInjector<ItemDetailsFragment> {
    /**
     * Its create method receives the ItemDetailsFragment and returns the subcomponent that injects
     * it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ItemDetailsFragment> {
    }
  }
}
