/*
 * Contract between the photo edit screen and its presenter. The view hands over the current,
 * previous and first project items, then asks for the images to show, size and scale limits for
 * the preview background, and finally saves or resets the crop of the current item. In return the
 * view receives bitmaps, the preview switch visibility, save errors and a request to release its
 * images.
 */
package com.qualavan.lifelapse.presenter.editphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.qualavan.lifelapse.base.mvp.BaseActivityPresenter;
import com.qualavan.lifelapse.model.entities.CropParameters;
import com.qualavan.lifelapse.model.entities.ProjectItem;

public interface EditPhotoActivityPresenter extends BaseActivityPresenter<EditPhotoActivityPresenter.View> {

    void setItems(ProjectItem current, ProjectItem previous, ProjectItem first);
    void updateLastImage();
    void updatePreviewImage(boolean isPrevious);
    int getPreviewBgHeight(int w, int h);
    int getPreviewBgWidth(int w, int h);
    float getMaxScale(float devicePxK, int w, int h);
    float getMinScale(int w, int h);
    boolean canSetPadding(int w, int h);
    void saveCropParams(Context context,
                        float scaleK,
                        float fitScaleK,
                        RectF cropArea,
                        int pW,
                        int pH,
                        int bgW,
                        int bgH,
                        int imW,
                        int imH,
                        Matrix matrix);
    void resetCropParams(Context context);

    interface View extends BaseActivityPresenter.View {
        /**
         * The boolean tells the view whether the current item has nothing earlier to be lined up
         * against.
         */
        void setLastImage(Bitmap bm, boolean isFirstItemInList, CropParameters cp);
        void setPreviewImage(Bitmap bm);
        void setPreviewTypeVisibility(int visibility);
        void showSaveError();
        void clearImages();
    }
}
