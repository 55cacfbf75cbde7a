/*
 * Contract for the developers screen: the presenter supplies its image and starts an email, and
 * the view can release the image it shows.
 */
package com.qualavan.lifelapse.presenter.developers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;

public interface DevelopersPresenter extends BaseActivityPresenter<DevelopersPresenter.View> {

    Bitmap getImage(Resources res);
    void sendEmail(String email, String subject);

    interface View extends BaseActivityPresenter.View {
        void clearImage();
    }
}
