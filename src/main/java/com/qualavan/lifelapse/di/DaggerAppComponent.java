/*
 * Wires the app's object graph: a Builder collects the MainApplication and a FoldersModule, adds a
 * fresh FacadesModule, and constructs this component, whose initialize step creates one provider
 * per injectable screen. Those 21 providers are put into a class-keyed map inside a
 * DispatchingAndroidInjector, which is handed to the application and again to each activity and
 * fragment as it is injected. Resolving a screen runs from its class key to a provider, then to a
 * new factory, then to a per-screen subcomponent that sets the android injector and, for 17 of the
 * 21 screens, a presenter built by that screen's module. The two module instances are shared by
 * every subcomponent through the enclosing instance, and this class caches no presenter, factory
 * or injector between calls.
 */
package com.qualavan.lifelapse.di;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.qualavan.lifelapse.MainApplication;
import com.qualavan.lifelapse.base.AppMediator;
import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpActivity;
import com.qualavan.lifelapse.base.example_mvp_usage.ExampleMvpPresenter;
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.base.mvp.BaseMvpFragment_MembersInjector;
import com.qualavan.lifelapse.di.AppModule_AcademyFragmentInjector$app_release.AcademyFragmentSubcomponent;
import com.qualavan.lifelapse.di.AppModule_CameraActivityInjector$app_release.CameraActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_EditPhotoActivityInjector$app_release.EditPhotoActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_EditorActivityInjector$app_release.EditorActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_HomeActivityInjector$app_release.HomeActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_ItemDetailsFragmentInjector$app_release.ItemDetailsFragmentSubcomponent;
import com.qualavan.lifelapse.di.AppModule_PhotoEditorActivity$app_release.PhotoEditorActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_ProjectContentActivityInjector$app_release.ProjectItemsActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_ProjectsFragmentInjector$app_release.ProjectsFragmentSubcomponent;
import com.qualavan.lifelapse.di.AppModule_ProjectsItemDetailsActivityInjector$app_release.ProjectItemDetailsActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_ProjectsSettingsActivityInjector$app_release.ProjectSettingsActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_SettingsFragmentInjector$app_release.SettingsFragmentSubcomponent;
import com.qualavan.lifelapse.di.AppModule_ShareActivityInjector$app_release.ShareActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_SplashActivityInjector$app_release.SplashActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_StoreActivityInjector$app_release.StoreActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_StoreFragmentInjector$app_release.StoreFragmentSubcomponent;
import com.qualavan.lifelapse.di.AppModule_TestActivityInjector$app_release.ExampleMvpActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_VideoSettingsActivityInjector$app_release.VideoSettingsActivitySubcomponent;
import com.qualavan.lifelapse.di.AppModule_WelcomeFragmentInjector$app_release.WelcomeFragmentSubcomponent;
import com.qualavan.lifelapse.di.AppModule_WelcomeReferFragInjector$app_release.WelcomeReferFragSubcomponent;
import com.qualavan.lifelapse.di.AppModule_WhatsNewFragmentInjector$app_release.WhatsNewFragmentSubcomponent;
import com.qualavan.lifelapse.presenter.camera.CameraPresenter;
import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenter;
import com.qualavan.lifelapse.presenter.itemdetails.ItemDetailsPresenter;
import com.qualavan.lifelapse.presenter.itemdetails.ProjectItemDetailsPresenter;
import com.qualavan.lifelapse.presenter.projectitems.ProjectItemsPresenter;
import com.qualavan.lifelapse.presenter.projectsettings.ProjectSettingsActivityPresenter;
import com.qualavan.lifelapse.presenter.share.SharePresenter;
import com.qualavan.lifelapse.presenter.shop.StorePresenter;
import com.qualavan.lifelapse.presenter.splash.SplashPresenter;
import com.qualavan.lifelapse.presenter.videosettings.VideoSettingsActivityPresenter;
import com.qualavan.lifelapse.view.activities.CameraActivity;
import com.qualavan.lifelapse.view.activities.EditPhotoActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemDetailsActivity;
import com.qualavan.lifelapse.view.activities.ProjectItemsActivity;
import com.qualavan.lifelapse.view.activities.ProjectSettingsActivity;
import com.qualavan.lifelapse.view.activities.ShareActivity;
import com.qualavan.lifelapse.view.activities.SplashActivity;
import com.qualavan.lifelapse.view.activities.VideoSettingsActivity;
import com.qualavan.lifelapse.view.activities.academy.HomeActivity;
import com.qualavan.lifelapse.view.activities.academy.HomePresenter;
import com.qualavan.lifelapse.view.activities.academy.fragments.AcademyFragment;
import com.qualavan.lifelapse.view.activities.academy.fragments.ProjectsFragment;
import com.qualavan.lifelapse.view.activities.academy.fragments.SettingsFragment;
import com.qualavan.lifelapse.view.activities.academy.fragments.StoreFragment;
import com.qualavan.lifelapse.view.activities.academy.vm.AcademyPresenter;
import com.qualavan.lifelapse.view.activities.academy.vm.ProjectsPresenter;
import com.qualavan.lifelapse.view.activities.academy.vm.StoreFragPresenter;
import com.qualavan.lifelapse.view.activities.editor.EditorActivity;
import com.qualavan.lifelapse.view.activities.editor.EditorPresenter;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorActivity;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorPresenter;
import com.qualavan.lifelapse.view.activities.store.StoreActivity;
import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeFragment;
import com.qualavan.lifelapse.view.activities.welcome.fragments.WelcomeReferFrag;
import com.qualavan.lifelapse.view.activities.whatsnew.WhatsNewFragment;
import com.qualavan.lifelapse.view.fragments.itemdetails.ItemDetailsFragment;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * The raw (Provider) casts in the injector map mix each typed subcomponent factory provider into
 * one Provider<AndroidInjector.Factory<?>> value type, which the compiler can only accept as
 * unchecked; suppressing both warnings covers those casts.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // Inner subcomponent classes reach the shared injector map through this reference, so every
  // screen is dispatched through the same set of 21 providers held by this one component.
  private final DaggerAppComponent appComponent = this;

  // Kept after construction because getContext, getAppMediator and nothing else in this class read
  // from it later; it is the same module object the Builder required, so whatever state it holds
  // is shared by every caller of those two methods.
  private final FoldersModule folderModule;

  // Created by the Builder rather than supplied by the caller, and read lazily by the camera,
  // editor and photo editor subcomponents each time they build a presenter, so all three draw
  // their bitmap, filter and video builders from this single module object.
  private final FacadesModule facadesModule;

  // Each of these 21 provider fields is assigned exactly once in initialize and is never
  // reassigned; they are non-final only because they are filled after the constructor body sets
  // the module fields, and all of them stay null until initialize has run.
  private Provider<HomeActivitySubcomponent.Factory> homeActivitySubcomponentFactoryProvider;

  private Provider<SplashActivitySubcomponent.Factory> splashActivitySubcomponentFactoryProvider;

  private Provider<ShareActivitySubcomponent.Factory> shareActivitySubcomponentFactoryProvider;

  private Provider<ProjectItemDetailsActivitySubcomponent.Factory> projectItemDetailsActivitySubcomponentFactoryProvider;

  private Provider<ProjectSettingsActivitySubcomponent.Factory> projectSettingsActivitySubcomponentFactoryProvider;

  private Provider<VideoSettingsActivitySubcomponent.Factory> videoSettingsActivitySubcomponentFactoryProvider;

  private Provider<ProjectItemsActivitySubcomponent.Factory> projectItemsActivitySubcomponentFactoryProvider;

  private Provider<CameraActivitySubcomponent.Factory> cameraActivitySubcomponentFactoryProvider;

  private Provider<EditorActivitySubcomponent.Factory> editorActivitySubcomponentFactoryProvider;

  private Provider<PhotoEditorActivitySubcomponent.Factory> photoEditorActivitySubcomponentFactoryProvider;

  private Provider<EditPhotoActivitySubcomponent.Factory> editPhotoActivitySubcomponentFactoryProvider;

  private Provider<StoreActivitySubcomponent.Factory> storeActivitySubcomponentFactoryProvider;

  private Provider<ItemDetailsFragmentSubcomponent.Factory> itemDetailsFragmentSubcomponentFactoryProvider;

  private Provider<AcademyFragmentSubcomponent.Factory> academyFragmentSubcomponentFactoryProvider;

  private Provider<StoreFragmentSubcomponent.Factory> storeFragmentSubcomponentFactoryProvider;

  private Provider<ProjectsFragmentSubcomponent.Factory> projectsFragmentSubcomponentFactoryProvider;

  private Provider<SettingsFragmentSubcomponent.Factory> settingsFragmentSubcomponentFactoryProvider;

  private Provider<WhatsNewFragmentSubcomponent.Factory> whatsNewFragmentSubcomponentFactoryProvider;

  private Provider<WelcomeReferFragSubcomponent.Factory> welcomeReferFragSubcomponentFactoryProvider;

  private Provider<WelcomeFragmentSubcomponent.Factory> welcomeFragmentSubcomponentFactoryProvider;

  // Last of the 21 provider fields, for the example MVP screen; it is registered in the injector
  // map like any real screen, so removing its key there would leave ExampleMvpActivity without a
  // resolvable injector.
  private Provider<ExampleMvpActivitySubcomponent.Factory> exampleMvpActivitySubcomponentFactoryProvider;

  // Private so that the only way in is builder().build(); the Builder has already checked that
  // folderModuleParam and instanceParam are non-null, and facadesModuleParam is always a new
  // FacadesModule.
  private DaggerAppComponent(FoldersModule folderModuleParam,
      FacadesModule facadesModuleParam, MainApplication instanceParam) {
    this.folderModule = folderModuleParam;
    this.facadesModule = facadesModuleParam;

    // Must run after the module fields are set, because the providers it creates produce
    // subcomponents that read facadesModule from this instance when they build presenters.
    initialize(folderModuleParam, facadesModuleParam, instanceParam);

  }

  // Each call returns an independent Builder, so two builds yield two separate components with
  // separate provider sets and separate FacadesModule objects.
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  // Rebuilt on every call, so each DispatchingAndroidInjector gets its own map object, although
  // the values inside are the same provider fields every time.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    // The expected size of 21 matches the number of put calls below; Guava's ImmutableMap builder
    // rejects duplicate keys when build() runs, so registering one screen class twice would fail
    // here rather than silently replacing an entry. For example, a lookup with
    // CameraActivity.class yields cameraActivitySubcomponentFactoryProvider, whose get() creates a
    // CameraActivitySubcomponentFactory.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(21).put(HomeActivity.class, (Provider) homeActivitySubcomponentFactoryProvider).put(SplashActivity.class, (Provider) splashActivitySubcomponentFactoryProvider).put(ShareActivity.class, (Provider) shareActivitySubcomponentFactoryProvider).put(ProjectItemDetailsActivity.class, (Provider) projectItemDetailsActivitySubcomponentFactoryProvider).put(ProjectSettingsActivity.class, (Provider) projectSettingsActivitySubcomponentFactoryProvider).put(VideoSettingsActivity.class, (Provider) videoSettingsActivitySubcomponentFactoryProvider).put(ProjectItemsActivity.class, (Provider) projectItemsActivitySubcomponentFactoryProvider).put(CameraActivity.class, (Provider) cameraActivitySubcomponentFactoryProvider).put(EditorActivity.class, (Provider) editorActivitySubcomponentFactoryProvider).put(PhotoEditorActivity.class, (Provider) photoEditorActivitySubcomponentFactoryProvider).put(EditPhotoActivity.class, (Provider) editPhotoActivitySubcomponentFactoryProvider).put(StoreActivity.class, (Provider) storeActivitySubcomponentFactoryProvider).put(ItemDetailsFragment.class, (Provider) itemDetailsFragmentSubcomponentFactoryProvider).put(AcademyFragment.class, (Provider) academyFragmentSubcomponentFactoryProvider).put(StoreFragment.class, (Provider) storeFragmentSubcomponentFactoryProvider).put(ProjectsFragment.class, (Provider) projectsFragmentSubcomponentFactoryProvider).put(SettingsFragment.class, (Provider) settingsFragmentSubcomponentFactoryProvider).put(WhatsNewFragment.class, (Provider) whatsNewFragmentSubcomponentFactoryProvider).put(WelcomeReferFrag.class, (Provider) welcomeReferFragSubcomponentFactoryProvider).put(WelcomeFragment.class, (Provider) welcomeFragmentSubcomponentFactoryProvider).put(ExampleMvpActivity.class, (Provider) exampleMvpActivitySubcomponentFactoryProvider).build();
  }

  // Returns a new DispatchingAndroidInjector on every call; the application and every activity and
  // fragment injected through this component each receive their own instance built from an
  // equivalent class-keyed map.
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    // The second argument is the string-keyed map that dagger.android also consults; passing an
    // empty ImmutableMap means only the 21 class keys above can resolve an injector.
    return DispatchingAndroidInjector_Factory.newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  // Fills all 21 provider fields in the same order they are declared; the order has no effect on
  // lookup because the map is keyed by class, but every field must be set before the first
  // injection call reads the map.
  private void initialize(final FoldersModule folderModuleParam, final FacadesModule facadesModuleParam,
      final MainApplication instanceParam) {
    // Every get() returns a fresh factory object instead of a stored one; the factories are
    // stateless inner classes, so the only cost is the allocation, and each inject of HomeActivity
    // goes through a new factory and a new subcomponent.
    this.homeActivitySubcomponentFactoryProvider = new Provider<HomeActivitySubcomponent.Factory>() {
      @Override
      public HomeActivitySubcomponent.Factory get() {
        return new HomeActivitySubcomponentFactory();
      }
    };
    // Same pattern for SplashActivity: the anonymous provider ties the key SplashActivity.class in
    // the map to SplashActivitySubcomponentFactory.
    this.splashActivitySubcomponentFactoryProvider = new Provider<SplashActivitySubcomponent.Factory>() {
      @Override
      public SplashActivitySubcomponent.Factory get() {
        return new SplashActivitySubcomponentFactory();
      }
    };
    this.shareActivitySubcomponentFactoryProvider = new Provider<ShareActivitySubcomponent.Factory>() {
      @Override
      public ShareActivitySubcomponent.Factory get() {
        return new ShareActivitySubcomponentFactory();
      }
    };
    this.projectItemDetailsActivitySubcomponentFactoryProvider = new Provider<ProjectItemDetailsActivitySubcomponent.Factory>() {
      @Override
      public ProjectItemDetailsActivitySubcomponent.Factory get() {
        return new ProjectItemDetailsActivitySubcomponentFactory();
      }
    };
    this.projectSettingsActivitySubcomponentFactoryProvider = new Provider<ProjectSettingsActivitySubcomponent.Factory>() {
      @Override
      public ProjectSettingsActivitySubcomponent.Factory get() {
        return new ProjectSettingsActivitySubcomponentFactory();
      }
    };
    this.videoSettingsActivitySubcomponentFactoryProvider = new Provider<VideoSettingsActivitySubcomponent.Factory>() {
      @Override
      public VideoSettingsActivitySubcomponent.Factory get() {
        return new VideoSettingsActivitySubcomponentFactory();
      }
    };
    this.projectItemsActivitySubcomponentFactoryProvider = new Provider<ProjectItemsActivitySubcomponent.Factory>() {
      @Override
      public ProjectItemsActivitySubcomponent.Factory get() {
        return new ProjectItemsActivitySubcomponentFactory();
      }
    };
    // The camera provider is wired like the others, but the subcomponent it leads to is one of the
    // three that also reads facadesModule when building its presenter.
    this.cameraActivitySubcomponentFactoryProvider = new Provider<CameraActivitySubcomponent.Factory>() {
      @Override
      public CameraActivitySubcomponent.Factory get() {
        return new CameraActivitySubcomponentFactory();
      }
    };
    this.editorActivitySubcomponentFactoryProvider = new Provider<EditorActivitySubcomponent.Factory>() {
      @Override
      public EditorActivitySubcomponent.Factory get() {
        return new EditorActivitySubcomponentFactory();
      }
    };
    this.photoEditorActivitySubcomponentFactoryProvider = new Provider<PhotoEditorActivitySubcomponent.Factory>() {
      @Override
      public PhotoEditorActivitySubcomponent.Factory get() {
        return new PhotoEditorActivitySubcomponentFactory();
      }
    };
    this.editPhotoActivitySubcomponentFactoryProvider = new Provider<EditPhotoActivitySubcomponent.Factory>() {
      @Override
      public EditPhotoActivitySubcomponent.Factory get() {
        return new EditPhotoActivitySubcomponentFactory();
      }
    };
    this.storeActivitySubcomponentFactoryProvider = new Provider<StoreActivitySubcomponent.Factory>() {
      @Override
      public StoreActivitySubcomponent.Factory get() {
        return new StoreActivitySubcomponentFactory();
      }
    };
    // From here on the providers serve fragments; their subcomponents inject through the support
    // fragment member injectors rather than the activity ones.
    this.itemDetailsFragmentSubcomponentFactoryProvider = new Provider<ItemDetailsFragmentSubcomponent.Factory>() {
      @Override
      public ItemDetailsFragmentSubcomponent.Factory get() {
        return new ItemDetailsFragmentSubcomponentFactory();
      }
    };
    this.academyFragmentSubcomponentFactoryProvider = new Provider<AcademyFragmentSubcomponent.Factory>() {
      @Override
      public AcademyFragmentSubcomponent.Factory get() {
        return new AcademyFragmentSubcomponentFactory();
      }
    };
    this.storeFragmentSubcomponentFactoryProvider = new Provider<StoreFragmentSubcomponent.Factory>() {
      @Override
      public StoreFragmentSubcomponent.Factory get() {
        return new StoreFragmentSubcomponentFactory();
      }
    };
    this.projectsFragmentSubcomponentFactoryProvider = new Provider<ProjectsFragmentSubcomponent.Factory>() {
      @Override
      public ProjectsFragmentSubcomponent.Factory get() {
        return new ProjectsFragmentSubcomponentFactory();
      }
    };
    // The settings, whats-new, welcome-refer and welcome fragment providers below lead to
    // subcomponents that set only the android injector and no presenter.
    this.settingsFragmentSubcomponentFactoryProvider = new Provider<SettingsFragmentSubcomponent.Factory>() {
      @Override
      public SettingsFragmentSubcomponent.Factory get() {
        return new SettingsFragmentSubcomponentFactory();
      }
    };
    this.whatsNewFragmentSubcomponentFactoryProvider = new Provider<WhatsNewFragmentSubcomponent.Factory>() {
      @Override
      public WhatsNewFragmentSubcomponent.Factory get() {
        return new WhatsNewFragmentSubcomponentFactory();
      }
    };
    this.welcomeReferFragSubcomponentFactoryProvider = new Provider<WelcomeReferFragSubcomponent.Factory>() {
      @Override
      public WelcomeReferFragSubcomponent.Factory get() {
        return new WelcomeReferFragSubcomponentFactory();
      }
    };
    this.welcomeFragmentSubcomponentFactoryProvider = new Provider<WelcomeFragmentSubcomponent.Factory>() {
      @Override
      public WelcomeFragmentSubcomponent.Factory get() {
        return new WelcomeFragmentSubcomponentFactory();
      }
    };
    // Last assignment in initialize; once it returns, the map built by
    // getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf contains no null provider values.
    this.exampleMvpActivitySubcomponentFactoryProvider = new Provider<ExampleMvpActivitySubcomponent.Factory>() {
      @Override
      public ExampleMvpActivitySubcomponent.Factory get() {
        return new ExampleMvpActivitySubcomponentFactory();
      }
    };
  }

  // Entry point for the application object itself; it sets the application's android injector so
  // that later activity and fragment injection can be dispatched through the class-keyed map.
  @Override
  public void inject(MainApplication mainApplication) {
    injectMainApplication(mainApplication);
  }

  // Each call goes straight to the FoldersModule factory; this component adds no caching, so
  // whether callers see the same Context depends only on what the module method returns.
  @Override
  public Context getContext() {
    return FoldersModule_Context1Factory.context1(folderModule);
  }

  // Delegates to FoldersModule on every call, with the same no-caching behaviour as getContext.
  @Override
  public AppMediator getAppMediator() {
    return FoldersModule_AppMediatorFactory.appMediator(folderModule);
  }

  // Builds a fresh DispatchingAndroidInjector and stores it on the instance through the
  // DaggerApplication member injector; the instance is returned unchanged apart from that field.
  private MainApplication injectMainApplication(MainApplication instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  @Override
  public void inject(SplashPresenter splashPresenter) {
  }

  // One factory per inject request for HomeActivity; it holds no state of its own and reaches the
  // enclosing component only through the subcomponent it creates.
  private final class HomeActivitySubcomponentFactory implements HomeActivitySubcomponent.Factory {
    @Override
    public HomeActivitySubcomponent create(HomeActivity instance) {
      // A null activity is rejected here with a NullPointerException, before any module or
      // subcomponent is created.
      Preconditions.checkNotNull(instance);
      // A new HomeActivityModule is created for every subcomponent, so module state never carries
      // over from one HomeActivity instance to another.
      return new HomeActivitySubcomponentImpl(new HomeActivityModule(), instance);
    }
  }

  // Holds the activity and its module for the lifetime of this subcomponent, so the presenter
  // factory can receive both when inject runs.
  private final class HomeActivitySubcomponentImpl implements HomeActivitySubcomponent {
    private final HomeActivity homeActivity;

    private final HomeActivityModule homeActivityModule;

    private HomeActivitySubcomponentImpl(HomeActivityModule homeActivityModuleParam,
        HomeActivity homeActivityParam) {
      this.homeActivity = homeActivityParam;
      this.homeActivityModule = homeActivityModuleParam;
    }

    /**
     * Calls the module's presenter factory each time it is invoked; inject calls it once, so each
     * injected HomeActivity gets one presenter built with that activity.
     */
    private HomePresenter getHomePresenter() {
      return HomeActivityModule_HomePresenter$app_releaseFactory.homePresenter$app_release(homeActivityModule, homeActivity);
    }

    @Override
    public void inject(HomeActivity instance) {
      injectHomeActivity(instance);
    }

    /**
     * Two steps in fixed order: first the activity's android injector, taken from a new
     * dispatching injector of the enclosing component, then the presenter through the
     * BaseMvpActivity setter. The same two-step sequence is repeated by every activity
     * subcomponent below.
     */
    private HomeActivity injectHomeActivity(HomeActivity instance) {
      // The activity receives the full class-keyed map, which is what lets fragments hosted by
      // this activity resolve their own subcomponents later.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      // Uses the setter-based member injector from BaseMvpActivity, so the presenter is delivered
      // through a method rather than a field assignment.
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getHomePresenter());
      return instance;
    }
  }

  // Same structure as the HomeActivity factory, rejecting null and pairing a new
  // SplashActivityModule with the given activity.
  private final class SplashActivitySubcomponentFactory implements SplashActivitySubcomponent.Factory {
    @Override
    public SplashActivitySubcomponent create(SplashActivity instance) {
      Preconditions.checkNotNull(instance);
      return new SplashActivitySubcomponentImpl(new SplashActivityModule(), instance);
    }
  }

  private final class SplashActivitySubcomponentImpl implements SplashActivitySubcomponent {
    private final SplashActivity splashActivity;

    private final SplashActivityModule splashActivityModule;

    private SplashActivitySubcomponentImpl(SplashActivityModule splashActivityModuleParam,
        SplashActivity splashActivityParam) {
      this.splashActivity = splashActivityParam;
      this.splashActivityModule = splashActivityModuleParam;
    }

    /**
     * The presenter comes from the module method cameraPresenter$app_release as it stands, and its
     * return value is typed here as SplashPresenter, which is what the splash screen's setter
     * receives.
     */
    private SplashPresenter getSplashPresenter() {
      return SplashActivityModule_CameraPresenter$app_releaseFactory.cameraPresenter$app_release(splashActivityModule, splashActivity);
    }

    @Override
    public void inject(SplashActivity instance) {
      injectSplashActivity(instance);
    }

    /**
     * Sets the android injector and then the splash presenter, in the same order as the other
     * activity subcomponents.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getSplashPresenter());
      return instance;
    }
  }

  // Unlike the other activity factories, this one pairs ShareActivity with a plain ActivityModule,
  // so the share presenter factory is looked up on that module.
  private final class ShareActivitySubcomponentFactory implements ShareActivitySubcomponent.Factory {
    @Override
    public ShareActivitySubcomponent create(ShareActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ShareActivitySubcomponentImpl(new ActivityModule(), instance);
    }
  }

  private final class ShareActivitySubcomponentImpl implements ShareActivitySubcomponent {
    private final ShareActivity shareActivity;

    private final ActivityModule activityModule;

    private ShareActivitySubcomponentImpl(ActivityModule activityModuleParam,
        ShareActivity shareActivityParam) {
      this.shareActivity = shareActivityParam;
      this.activityModule = activityModuleParam;
    }

    /**
     * Builds the SharePresenter from the ActivityModule and the share activity, without any input
     * from FoldersModule or FacadesModule.
     */
    private SharePresenter getSharePresenter() {
      return ActivityModule_SharePresenter$app_releaseFactory.sharePresenter$app_release(activityModule, shareActivity);
    }

    @Override
    public void inject(ShareActivity instance) {
      injectShareActivity(instance);
    }

    private ShareActivity injectShareActivity(ShareActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getSharePresenter());
      return instance;
    }
  }

  // Rejects a null activity, then creates a ProjectItemDetailsActivityModule that lives only as
  // long as the subcomponent returned here.
  private final class ProjectItemDetailsActivitySubcomponentFactory implements ProjectItemDetailsActivitySubcomponent.Factory {
    @Override
    public ProjectItemDetailsActivitySubcomponent create(ProjectItemDetailsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ProjectItemDetailsActivitySubcomponentImpl(new ProjectItemDetailsActivityModule(), instance);
    }
  }

  // Stores the activity and module so getProjectItemDetailsPresenter can pass both to the module's
  // presenter factory.
  private final class ProjectItemDetailsActivitySubcomponentImpl implements ProjectItemDetailsActivitySubcomponent {
    private final ProjectItemDetailsActivity projectItemDetailsActivity;

    private final ProjectItemDetailsActivityModule projectItemDetailsActivityModule;

    private ProjectItemDetailsActivitySubcomponentImpl(
        ProjectItemDetailsActivityModule projectItemDetailsActivityModuleParam,
        ProjectItemDetailsActivity projectItemDetailsActivityParam) {
      this.projectItemDetailsActivity = projectItemDetailsActivityParam;
      this.projectItemDetailsActivityModule = projectItemDetailsActivityModuleParam;
    }

    /**
     * Returns the presenter typed as ProjectItemDetailsPresenter, built by the module's
     * projectItemDetailsPresenter factory from the stored module and activity.
     */
    private ProjectItemDetailsPresenter getProjectItemDetailsPresenter() {
      return ProjectItemDetailsActivityModule_ProjectItemDetailsPresenter$app_releaseFactory.projectItemDetailsPresenter$app_release(projectItemDetailsActivityModule, projectItemDetailsActivity);
    }

    @Override
    public void inject(ProjectItemDetailsActivity instance) {
      injectProjectItemDetailsActivity(instance);
    }

    /**
     * Android injector first, then the item-details presenter, matching the order used by every
     * activity subcomponent.
     */
    private ProjectItemDetailsActivity injectProjectItemDetailsActivity(
        ProjectItemDetailsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getProjectItemDetailsPresenter());
      return instance;
    }
  }

  // Creates a new ProjectSettingsActivityModule per request, so two settings screens open at once
  // would each get their own module and presenter.
  private final class ProjectSettingsActivitySubcomponentFactory implements ProjectSettingsActivitySubcomponent.Factory {
    @Override
    public ProjectSettingsActivitySubcomponent create(ProjectSettingsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ProjectSettingsActivitySubcomponentImpl(new ProjectSettingsActivityModule(), instance);
    }
  }

  private final class ProjectSettingsActivitySubcomponentImpl implements ProjectSettingsActivitySubcomponent {
    private final ProjectSettingsActivity projectSettingsActivity;

    private final ProjectSettingsActivityModule projectSettingsActivityModule;

    private ProjectSettingsActivitySubcomponentImpl(
        ProjectSettingsActivityModule projectSettingsActivityModuleParam,
        ProjectSettingsActivity projectSettingsActivityParam) {
      this.projectSettingsActivity = projectSettingsActivityParam;
      this.projectSettingsActivityModule = projectSettingsActivityModuleParam;
    }

    /**
     * The result is typed ProjectSettingsActivityPresenter and is built from the module's
     * projectSettingsPresenter factory and the stored activity alone.
     */
    private ProjectSettingsActivityPresenter getProjectSettingsActivityPresenter() {
      return ProjectSettingsActivityModule_ProjectSettingsPresenter$app_releaseFactory.projectSettingsPresenter$app_release(projectSettingsActivityModule, projectSettingsActivity);
    }

    @Override
    public void inject(ProjectSettingsActivity instance) {
      injectProjectSettingsActivity(instance);
    }

    private ProjectSettingsActivity injectProjectSettingsActivity(
        ProjectSettingsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getProjectSettingsActivityPresenter());
      return instance;
    }
  }

  // Rejects a null activity and pairs the video settings screen with a fresh
  // VideoSettingsActivityModule.
  private final class VideoSettingsActivitySubcomponentFactory implements VideoSettingsActivitySubcomponent.Factory {
    @Override
    public VideoSettingsActivitySubcomponent create(VideoSettingsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new VideoSettingsActivitySubcomponentImpl(new VideoSettingsActivityModule(), instance);
    }
  }

  private final class VideoSettingsActivitySubcomponentImpl implements VideoSettingsActivitySubcomponent {
    private final VideoSettingsActivity videoSettingsActivity;

    private final VideoSettingsActivityModule videoSettingsActivityModule;

    private VideoSettingsActivitySubcomponentImpl(
        VideoSettingsActivityModule videoSettingsActivityModuleParam,
        VideoSettingsActivity videoSettingsActivityParam) {
      this.videoSettingsActivity = videoSettingsActivityParam;
      this.videoSettingsActivityModule = videoSettingsActivityModuleParam;
    }

    /**
     * The presenter depends only on the video settings module and activity; no shared module from
     * the enclosing component is consulted.
     */
    private VideoSettingsActivityPresenter getVideoSettingsActivityPresenter() {
      return VideoSettingsActivityModule_VideoSettingsPresenter$app_releaseFactory.videoSettingsPresenter$app_release(videoSettingsActivityModule, videoSettingsActivity);
    }

    @Override
    public void inject(VideoSettingsActivity instance) {
      injectVideoSettingsActivity(instance);
    }

    private VideoSettingsActivity injectVideoSettingsActivity(VideoSettingsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getVideoSettingsActivityPresenter());
      return instance;
    }
  }

  // Keyed in the map by ProjectItemsActivity.class, and creates a new ProjectItemsActivityModule
  // for each subcomponent.
  private final class ProjectItemsActivitySubcomponentFactory implements ProjectItemsActivitySubcomponent.Factory {
    @Override
    public ProjectItemsActivitySubcomponent create(ProjectItemsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ProjectItemsActivitySubcomponentImpl(new ProjectItemsActivityModule(), instance);
    }
  }

  private final class ProjectItemsActivitySubcomponentImpl implements ProjectItemsActivitySubcomponent {
    private final ProjectItemsActivity projectItemsActivity;

    private final ProjectItemsActivityModule projectItemsActivityModule;

    private ProjectItemsActivitySubcomponentImpl(
        ProjectItemsActivityModule projectItemsActivityModuleParam,
        ProjectItemsActivity projectItemsActivityParam) {
      this.projectItemsActivity = projectItemsActivityParam;
      this.projectItemsActivityModule = projectItemsActivityModuleParam;
    }

    /**
     * The module method is projectContentPresenter$app_release, and its result is typed here as
     * ProjectItemsPresenter, the type the activity's presenter setter receives.
     */
    private ProjectItemsPresenter getProjectItemsPresenter() {
      return ProjectItemsActivityModule_ProjectContentPresenter$app_releaseFactory.projectContentPresenter$app_release(projectItemsActivityModule, projectItemsActivity);
    }

    @Override
    public void inject(ProjectItemsActivity instance) {
      injectProjectItemsActivity(instance);
    }

    private ProjectItemsActivity injectProjectItemsActivity(ProjectItemsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getProjectItemsPresenter());
      return instance;
    }
  }

  // Rejects null, then builds the camera subcomponent with a new CameraActivityModule; this is one
  // of three activity subcomponents that also depend on the enclosing FacadesModule.
  private final class CameraActivitySubcomponentFactory implements CameraActivitySubcomponent.Factory {
    @Override
    public CameraActivitySubcomponent create(CameraActivity instance) {
      Preconditions.checkNotNull(instance);
      return new CameraActivitySubcomponentImpl(new CameraActivityModule(), instance);
    }
  }

  private final class CameraActivitySubcomponentImpl implements CameraActivitySubcomponent {
    private final CameraActivity cameraActivity;

    private final CameraActivityModule cameraActivityModule;

    private CameraActivitySubcomponentImpl(CameraActivityModule cameraActivityModuleParam,
        CameraActivity cameraActivityParam) {
      this.cameraActivity = cameraActivityParam;
      this.cameraActivityModule = cameraActivityModuleParam;
    }

    /**
     * Needs three inputs: the camera module, the activity, and a previous-bitmap builder obtained
     * from the shared facadesModule at the moment this method runs.
     */
    private CameraPresenter getCameraPresenter() {
      // The bitmap builder is fetched through its factory on every call, so this component keeps
      // no builder of its own between camera injections.
      return CameraActivityModule_CameraPresenter$app_releaseFactory.cameraPresenter$app_release(cameraActivityModule, cameraActivity, FacadesModule_PreviousBitmapBuilderFactory.previousBitmapBuilder(facadesModule));
    }

    @Override
    public void inject(CameraActivity instance) {
      injectCameraActivity(instance);
    }

    private CameraActivity injectCameraActivity(CameraActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getCameraPresenter());
      return instance;
    }
  }

  // Creates a new EditorActivityModule per request; the presenter built later also draws two
  // builders from the enclosing FacadesModule.
  private final class EditorActivitySubcomponentFactory implements EditorActivitySubcomponent.Factory {
    @Override
    public EditorActivitySubcomponent create(EditorActivity instance) {
      Preconditions.checkNotNull(instance);
      return new EditorActivitySubcomponentImpl(new EditorActivityModule(), instance);
    }
  }

  private final class EditorActivitySubcomponentImpl implements EditorActivitySubcomponent {
    private final EditorActivity editorActivity;

    private final EditorActivityModule editorActivityModule;

    private EditorActivitySubcomponentImpl(EditorActivityModule editorActivityModuleParam,
        EditorActivity editorActivityParam) {
      this.editorActivity = editorActivityParam;
      this.editorActivityModule = editorActivityModuleParam;
    }

    /**
     * Passes a filter builder and an outgoing-video builder from the shared facadesModule, in that
     * order, after the module and activity; the photo editor subcomponent uses the same pair.
     */
    private EditorPresenter getEditorPresenter() {
      return EditorActivityModule_EditorPresenter$app_releaseFactory.editorPresenter$app_release(editorActivityModule, editorActivity, FacadesModule_FilterBuilderFactory.filterBuilder(facadesModule), FacadesModule_OutgoingVideoBuilderFactory.outgoingVideoBuilder(facadesModule));
    }

    @Override
    public void inject(EditorActivity instance) {
      injectEditorActivity(instance);
    }

    /**
     * Android injector first, then the editor presenter through the BaseMvpActivity setter.
     */
    private EditorActivity injectEditorActivity(EditorActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getEditorPresenter());
      return instance;
    }
  }

  // Rejects null, then pairs the photo editor screen with a fresh PhotoEditorActivityModule.
  private final class PhotoEditorActivitySubcomponentFactory implements PhotoEditorActivitySubcomponent.Factory {
    @Override
    public PhotoEditorActivitySubcomponent create(PhotoEditorActivity instance) {
      Preconditions.checkNotNull(instance);
      return new PhotoEditorActivitySubcomponentImpl(new PhotoEditorActivityModule(), instance);
    }
  }

  private final class PhotoEditorActivitySubcomponentImpl implements PhotoEditorActivitySubcomponent {
    private final PhotoEditorActivity photoEditorActivity;

    private final PhotoEditorActivityModule photoEditorActivityModule;

    private PhotoEditorActivitySubcomponentImpl(
        PhotoEditorActivityModule photoEditorActivityModuleParam,
        PhotoEditorActivity photoEditorActivityParam) {
      this.photoEditorActivity = photoEditorActivityParam;
      this.photoEditorActivityModule = photoEditorActivityModuleParam;
    }

    /**
     * The module method here is providePhotoEditorPresenter$app_release, fed with the same two
     * FacadesModule builders, filter then outgoing video, that the editor screen receives.
     */
    private PhotoEditorPresenter getPhotoEditorPresenter() {
      return PhotoEditorActivityModule_ProvidePhotoEditorPresenter$app_releaseFactory.providePhotoEditorPresenter$app_release(photoEditorActivityModule, photoEditorActivity, FacadesModule_FilterBuilderFactory.filterBuilder(facadesModule), FacadesModule_OutgoingVideoBuilderFactory.outgoingVideoBuilder(facadesModule));
    }

    @Override
    public void inject(PhotoEditorActivity instance) {
      injectPhotoEditorActivity(instance);
    }

    private PhotoEditorActivity injectPhotoEditorActivity(PhotoEditorActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getPhotoEditorPresenter());
      return instance;
    }
  }

  // Rejects null and creates a new EditPhotoActivityModule; unlike the photo editor, this screen's
  // presenter uses no FacadesModule builders.
  private final class EditPhotoActivitySubcomponentFactory implements EditPhotoActivitySubcomponent.Factory {
    @Override
    public EditPhotoActivitySubcomponent create(EditPhotoActivity instance) {
      Preconditions.checkNotNull(instance);
      return new EditPhotoActivitySubcomponentImpl(new EditPhotoActivityModule(), instance);
    }
  }

  private final class EditPhotoActivitySubcomponentImpl implements EditPhotoActivitySubcomponent {
    private final EditPhotoActivity editPhotoActivity;

    private final EditPhotoActivityModule editPhotoActivityModule;

    private EditPhotoActivitySubcomponentImpl(
        EditPhotoActivityModule editPhotoActivityModuleParam,
        EditPhotoActivity editPhotoActivityParam) {
      this.editPhotoActivity = editPhotoActivityParam;
      this.editPhotoActivityModule = editPhotoActivityModuleParam;
    }

    /**
     * Builds the EditPhotoActivityPresenter from its module and activity only.
     */
    private EditPhotoActivityPresenter getEditPhotoActivityPresenter() {
      return EditPhotoActivityModule_EditPhotoPresenter$app_releaseFactory.editPhotoPresenter$app_release(editPhotoActivityModule, editPhotoActivity);
    }

    @Override
    public void inject(EditPhotoActivity instance) {
      injectEditPhotoActivity(instance);
    }

    private EditPhotoActivity injectEditPhotoActivity(EditPhotoActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getEditPhotoActivityPresenter());
      return instance;
    }
  }

  // Rejects null and pairs the store activity with a fresh StoreActivityModule.
  private final class StoreActivitySubcomponentFactory implements StoreActivitySubcomponent.Factory {
    @Override
    public StoreActivitySubcomponent create(StoreActivity instance) {
      Preconditions.checkNotNull(instance);
      return new StoreActivitySubcomponentImpl(new StoreActivityModule(), instance);
    }
  }

  private final class StoreActivitySubcomponentImpl implements StoreActivitySubcomponent {
    private final StoreActivity storeActivity;

    private final StoreActivityModule storeActivityModule;

    private StoreActivitySubcomponentImpl(StoreActivityModule storeActivityModuleParam,
        StoreActivity storeActivityParam) {
      this.storeActivity = storeActivityParam;
      this.storeActivityModule = storeActivityModuleParam;
    }

    /**
     * The StorePresenter is built from the store module and activity only, with no shared module
     * involved.
     */
    private StorePresenter getStorePresenter() {
      return StoreActivityModule_StorePresenter$app_releaseFactory.storePresenter$app_release(storeActivityModule, storeActivity);
    }

    @Override
    public void inject(StoreActivity instance) {
      injectStoreActivity(instance);
    }

    private StoreActivity injectStoreActivity(StoreActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getStorePresenter());
      return instance;
    }
  }

  // First fragment factory; it follows the activity pattern exactly, rejecting null and creating a
  // new ItemDetailsFragmentModule per subcomponent.
  private final class ItemDetailsFragmentSubcomponentFactory implements ItemDetailsFragmentSubcomponent.Factory {
    @Override
    public ItemDetailsFragmentSubcomponent create(ItemDetailsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ItemDetailsFragmentSubcomponentImpl(new ItemDetailsFragmentModule(), instance);
    }
  }

  private final class ItemDetailsFragmentSubcomponentImpl implements ItemDetailsFragmentSubcomponent {
    private final ItemDetailsFragment itemDetailsFragment;

    private final ItemDetailsFragmentModule itemDetailsFragmentModule;

    private ItemDetailsFragmentSubcomponentImpl(
        ItemDetailsFragmentModule itemDetailsFragmentModuleParam,
        ItemDetailsFragment itemDetailsFragmentParam) {
      this.itemDetailsFragment = itemDetailsFragmentParam;
      this.itemDetailsFragmentModule = itemDetailsFragmentModuleParam;
    }

    /**
     * Builds the ItemDetailsPresenter from the fragment's module and the fragment itself.
     */
    private ItemDetailsPresenter getItemDetailsPresenter() {
      return ItemDetailsFragmentModule_ItemDetailsPresenter$app_releaseFactory.itemDetailsPresenter$app_release(itemDetailsFragmentModule, itemDetailsFragment);
    }

    @Override
    public void inject(ItemDetailsFragment instance) {
      injectItemDetailsFragment(instance);
    }

    /**
     * Fragments use DaggerFragment's member injector for the android injector and
     * BaseMvpFragment's setter for the presenter, in the same order as the activity subcomponents.
     */
    private ItemDetailsFragment injectItemDetailsFragment(ItemDetailsFragment instance) {
      // Giving the fragment its own dispatching injector lets nested fragments of this fragment
      // resolve their subcomponents from the same 21-entry map.
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpFragment_MembersInjector.injectSetPresenter(instance, getItemDetailsPresenter());
      return instance;
    }
  }

  // Rejects null and creates a new AcademyFragmentModule for each academy fragment injected.
  private final class AcademyFragmentSubcomponentFactory implements AcademyFragmentSubcomponent.Factory {
    @Override
    public AcademyFragmentSubcomponent create(AcademyFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AcademyFragmentSubcomponentImpl(new AcademyFragmentModule(), instance);
    }
  }

  private final class AcademyFragmentSubcomponentImpl implements AcademyFragmentSubcomponent {
    private final AcademyFragment academyFragment;

    private final AcademyFragmentModule academyFragmentModule;

    private AcademyFragmentSubcomponentImpl(AcademyFragmentModule academyFragmentModuleParam,
        AcademyFragment academyFragmentParam) {
      this.academyFragment = academyFragmentParam;
      this.academyFragmentModule = academyFragmentModuleParam;
    }

    /**
     * The module method is academyFragmentPresenter$app_release, and its result is typed
     * AcademyPresenter.
     */
    private AcademyPresenter getAcademyPresenter() {
      return AcademyFragmentModule_AcademyFragmentPresenter$app_releaseFactory.academyFragmentPresenter$app_release(academyFragmentModule, academyFragment);
    }

    @Override
    public void inject(AcademyFragment instance) {
      injectAcademyFragment(instance);
    }

    private AcademyFragment injectAcademyFragment(AcademyFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpFragment_MembersInjector.injectSetPresenter(instance, getAcademyPresenter());
      return instance;
    }
  }

  // Rejects null and pairs the store fragment with a new StoreFragmentModule; this is separate
  // from the store activity subcomponent and its module.
  private final class StoreFragmentSubcomponentFactory implements StoreFragmentSubcomponent.Factory {
    @Override
    public StoreFragmentSubcomponent create(StoreFragment instance) {
      Preconditions.checkNotNull(instance);
      return new StoreFragmentSubcomponentImpl(new StoreFragmentModule(), instance);
    }
  }

  private final class StoreFragmentSubcomponentImpl implements StoreFragmentSubcomponent {
    private final StoreFragment storeFragment;

    private final StoreFragmentModule storeFragmentModule;

    private StoreFragmentSubcomponentImpl(StoreFragmentModule storeFragmentModuleParam,
        StoreFragment storeFragmentParam) {
      this.storeFragment = storeFragmentParam;
      this.storeFragmentModule = storeFragmentModuleParam;
    }

    /**
     * Yields a StoreFragPresenter from the store fragment module, distinct from the StorePresenter
     * the store activity receives.
     */
    private StoreFragPresenter getStoreFragPresenter() {
      return StoreFragmentModule_StoreFragmentPresenter$app_releaseFactory.storeFragmentPresenter$app_release(storeFragmentModule, storeFragment);
    }

    @Override
    public void inject(StoreFragment instance) {
      injectStoreFragment(instance);
    }

    private StoreFragment injectStoreFragment(StoreFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpFragment_MembersInjector.injectSetPresenter(instance, getStoreFragPresenter());
      return instance;
    }
  }

  // Rejects null and creates a new ProjectsFragmentModule per projects fragment.
  private final class ProjectsFragmentSubcomponentFactory implements ProjectsFragmentSubcomponent.Factory {
    @Override
    public ProjectsFragmentSubcomponent create(ProjectsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ProjectsFragmentSubcomponentImpl(new ProjectsFragmentModule(), instance);
    }
  }

  private final class ProjectsFragmentSubcomponentImpl implements ProjectsFragmentSubcomponent {
    private final ProjectsFragment projectsFragment;

    private final ProjectsFragmentModule projectsFragmentModule;

    private ProjectsFragmentSubcomponentImpl(ProjectsFragmentModule projectsFragmentModuleParam,
        ProjectsFragment projectsFragmentParam) {
      this.projectsFragment = projectsFragmentParam;
      this.projectsFragmentModule = projectsFragmentModuleParam;
    }

    /**
     * Builds the ProjectsPresenter through the module's projectsFragmentPresenter factory with the
     * stored fragment.
     */
    private ProjectsPresenter getProjectsPresenter() {
      return ProjectsFragmentModule_ProjectsFragmentPresenter$app_releaseFactory.projectsFragmentPresenter$app_release(projectsFragmentModule, projectsFragment);
    }

    @Override
    public void inject(ProjectsFragment instance) {
      injectProjectsFragment(instance);
    }

    private ProjectsFragment injectProjectsFragment(ProjectsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpFragment_MembersInjector.injectSetPresenter(instance, getProjectsPresenter());
      return instance;
    }
  }

  // First of four fragment factories without a module: it still rejects a null fragment, but hands
  // only the fragment to the subcomponent.
  private final class SettingsFragmentSubcomponentFactory implements SettingsFragmentSubcomponent.Factory {
    @Override
    public SettingsFragmentSubcomponent create(SettingsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new SettingsFragmentSubcomponentImpl(instance);
    }
  }

  // Holds no state at all, because the settings fragment receives nothing but its android
  // injector.
  private final class SettingsFragmentSubcomponentImpl implements SettingsFragmentSubcomponent {
    private SettingsFragmentSubcomponentImpl(SettingsFragment instance) {

    }

    @Override
    public void inject(SettingsFragment instance) {
      injectSettingsFragment(instance);
    }

    /**
     * Only the android injector is set here, so the settings fragment gets no presenter from this
     * component.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  // Same shape as the settings fragment factory: null is rejected and no module is created.
  private final class WhatsNewFragmentSubcomponentFactory implements WhatsNewFragmentSubcomponent.Factory {
    @Override
    public WhatsNewFragmentSubcomponent create(WhatsNewFragment instance) {
      Preconditions.checkNotNull(instance);
      return new WhatsNewFragmentSubcomponentImpl(instance);
    }
  }

  private final class WhatsNewFragmentSubcomponentImpl implements WhatsNewFragmentSubcomponent {
    private WhatsNewFragmentSubcomponentImpl(WhatsNewFragment instance) {

    }

    @Override
    public void inject(WhatsNewFragment instance) {
      injectWhatsNewFragment(instance);
    }

    /**
     * Sets only the android injector on the whats-new fragment; no presenter is injected.
     */
    private WhatsNewFragment injectWhatsNewFragment(WhatsNewFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  // Rejects null and creates a stateless subcomponent for the welcome-refer fragment.
  private final class WelcomeReferFragSubcomponentFactory implements WelcomeReferFragSubcomponent.Factory {
    @Override
    public WelcomeReferFragSubcomponent create(WelcomeReferFrag instance) {
      Preconditions.checkNotNull(instance);
      return new WelcomeReferFragSubcomponentImpl(instance);
    }
  }

  private final class WelcomeReferFragSubcomponentImpl implements WelcomeReferFragSubcomponent {
    private WelcomeReferFragSubcomponentImpl(WelcomeReferFrag instance) {

    }

    @Override
    public void inject(WelcomeReferFrag instance) {
      injectWelcomeReferFrag(instance);
    }

    /**
     * Android injector only, matching the settings and whats-new fragments.
     */
    private WelcomeReferFrag injectWelcomeReferFrag(WelcomeReferFrag instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  // Last of the four module-less fragment factories, again rejecting a null fragment first.
  private final class WelcomeFragmentSubcomponentFactory implements WelcomeFragmentSubcomponent.Factory {
    @Override
    public WelcomeFragmentSubcomponent create(WelcomeFragment instance) {
      Preconditions.checkNotNull(instance);
      return new WelcomeFragmentSubcomponentImpl(instance);
    }
  }

  private final class WelcomeFragmentSubcomponentImpl implements WelcomeFragmentSubcomponent {
    private WelcomeFragmentSubcomponentImpl(WelcomeFragment instance) {

    }

    @Override
    public void inject(WelcomeFragment instance) {
      injectWelcomeFragment(instance);
    }

    /**
     * Sets the welcome fragment's android injector and nothing else.
     */
    private WelcomeFragment injectWelcomeFragment(WelcomeFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  // Treated like any production activity: null is rejected and a new ExampleMvpActivityModule is
  // paired with the instance.
  private final class ExampleMvpActivitySubcomponentFactory implements ExampleMvpActivitySubcomponent.Factory {
    @Override
    public ExampleMvpActivitySubcomponent create(ExampleMvpActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ExampleMvpActivitySubcomponentImpl(new ExampleMvpActivityModule(), instance);
    }
  }

  private final class ExampleMvpActivitySubcomponentImpl implements ExampleMvpActivitySubcomponent {
    private final ExampleMvpActivity exampleMvpActivity;

    private final ExampleMvpActivityModule exampleMvpActivityModule;

    private ExampleMvpActivitySubcomponentImpl(
        ExampleMvpActivityModule exampleMvpActivityModuleParam,
        ExampleMvpActivity exampleMvpActivityParam) {
      this.exampleMvpActivity = exampleMvpActivityParam;
      this.exampleMvpActivityModule = exampleMvpActivityModuleParam;
    }

    /**
     * Builds the ExampleMvpPresenter from the example module's exampleMvpActivityPresenter factory
     * and the stored activity.
     */
    private ExampleMvpPresenter getExampleMvpPresenter() {
      return ExampleMvpActivityModule_ExampleMvpActivityPresenter$app_releaseFactory.exampleMvpActivityPresenter$app_release(exampleMvpActivityModule, exampleMvpActivity);
    }

    @Override
    public void inject(ExampleMvpActivity instance) {
      injectExampleMvpActivity(instance);
    }

    /**
     * Android injector first, then the example presenter, the same two steps every activity
     * subcomponent performs.
     */
    private ExampleMvpActivity injectExampleMvpActivity(ExampleMvpActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, appComponent.getDispatchingAndroidInjectorOfObject());
      BaseMvpActivity_MembersInjector.injectSetPresenter(instance, getExampleMvpPresenter());
      return instance;
    }
  }

  // Collects the two required inputs before build; it supplies FacadesModule itself, so the caller
  // never provides one.
  private static final class Builder extends AppComponent.Builder {
    /**
     * Stays null until folderModule$app_release is called; build_2 refuses to proceed while it is
     * unset.
     */
    private FoldersModule folderModule;

    /**
     * The application instance that build_2 checks and then passes to the component constructor.
     */
    private MainApplication seedInstance;

    /**
     * build() delegates to build_2, so both entry points
     * enforce the same requirements.
     */
    @Override
    public AppComponent build() {
      return build_2();
    }

    /**
     * Returns void, unlike the module setter, so it cannot be chained; a null argument fails here
     * at once rather than at build time.
     */
    @Override
    public void seedInstance(MainApplication instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    /**
     * Returns this so calls can be chained, and a null module is rejected immediately.
     */
    @Override
    public Builder folderModule$app_release(FoldersModule module) {
      this.folderModule = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Both requirement checks run before anything is constructed, so a missing application or
     * module fails with an exception naming the missing class and no partial component is created.
     */
    public AppComponent build_2() {
      Preconditions.checkBuilderRequirement(seedInstance, MainApplication.class);
      Preconditions.checkBuilderRequirement(folderModule, FoldersModule.class);
      // Supplies a new FacadesModule on every build, so two components never share one; the
      // argument order matches the private constructor, with the modules first and the application
      // last.
      return new DaggerAppComponent(folderModule, new FacadesModule(), seedInstance);
    }
  }
}
