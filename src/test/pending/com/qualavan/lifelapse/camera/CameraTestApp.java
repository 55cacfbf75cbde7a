package com.qualavan.lifelapse.camera;

import android.app.Application;
import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity_MembersInjector;
import com.qualavan.lifelapse.di.CameraActivityModule;
import com.qualavan.lifelapse.di.CameraActivityModule_CameraPresenter$app_releaseFactory;
import com.qualavan.lifelapse.model.facades.PreviousBitmapBuilder;
import com.qualavan.lifelapse.view.activities.CameraActivity;
import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;
import io.realm.Realm;

/** Until DaggerAppComponent builds: injects the camera screen through its own Dagger module. */
public class CameraTestApp extends Application implements HasAndroidInjector {
    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        Realm.init(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return instance -> BaseMvpActivity_MembersInjector.injectSetPresenter((CameraActivity) instance,
                CameraActivityModule_CameraPresenter$app_releaseFactory.cameraPresenter$app_release(
                        new CameraActivityModule(), (CameraActivity) instance, new PreviousBitmapBuilder()));
    }
}
