/*
 * Declares the contract for the share screen: the presenter takes a context, a type string, a list
 * of file names and a list of file paths, and the view closes the screen with a result code.
 */
package com.qualavan.lifelapse.presenter.share;

import android.content.Context;

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;

import java.util.ArrayList;

public interface SharePresenter extends BaseActivityPresenter<SharePresenter.View> {
    void saveItems(Context context, String type, ArrayList<String> fileNames,
                   ArrayList<String> filePathList);

    interface View extends BaseActivityPresenter.View {
        void closeScreen(int resultCode);
    }
}
