/*
 * Presenter for the developers screen that decodes one image resource lazily, caches it and opens
 * an email composer. onDestroy first tells the view to clear its image and only then recycles the
 * cached bitmap, so the view is no longer holding a bitmap that is about to be recycled. Email
 * goes through a chooser, and if no activity can handle it the view opens a browser tab with the
 * same mailto address and subject.
 */
package com.qualavan.lifelapse.presenter.developers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl;

public class DevelopersPresenterImpl extends BaseActivityPresenterImpl<DevelopersPresenter.View> implements DevelopersPresenter {

    private Bitmap mImage = null;

    public DevelopersPresenterImpl(DevelopersPresenter.View view){
        super();
        setView(view);
    }

    @Override
    public Bitmap getImage(Resources res) {
        // Decoded only on the first call; later calls return the same bitmap until onDestroy
        // recycles it and sets it to null, after which the next call decodes it again.
        if (mImage == null) {
            mImage = BitmapFactory.decodeResource(res, R.drawable.img_developers_screen);
        }
        return mImage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getView() != null) {
            getView().clearImage();
        }
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    @Override
    public void sendEmail(String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (getView() != null) {
            try {
                getView().baseViewStartActivity(Intent.createChooser(intent, "Send via"), -1);
            } catch (ActivityNotFoundException e) {
                // Fallback when no activity handles the chooser intent: the subject is appended to
                // the mailto address as a query parameter.
                getView().openChromeTab("mailto:" + email + "?subject=" + subject);
            }
        }
    }
}
