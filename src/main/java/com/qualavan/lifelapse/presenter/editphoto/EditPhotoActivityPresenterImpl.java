/*
 * Presenter for the photo edit screen, which frames the current project item against a preview of
 * the previous or first item and stores that framing as crop parameters. setItems must run first:
 * the other methods read the three item fields, and the size and scale methods need the current
 * item. Those methods compare the current image's pixel size and orientation with the first item's
 * to bound zooming, and saveCropParams converts the view's scale, crop rectangle and matrix into a
 * CropParameters on the item. Saving or resetting writes the item through ProjectItemsDao and, on
 * success, returns it to the caller through the view.
 */
package com.qualavan.lifelapse.presenter.editphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.Toast;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl;
import com.qualavan.lifelapse.model.entities.CropParameters;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;

import io.reactivex.disposables.Disposable;

public class EditPhotoActivityPresenterImpl extends BaseActivityPresenterImpl<EditPhotoActivityPresenter.View> implements EditPhotoActivityPresenter {

    /**
     * Item being edited; its crop parameters are replaced on save or reset and it is the item
     * written to the DAO and returned in the result.
     */
    private ProjectItem mLastItem;
    /**
     * Size reference for background and scale limits; when null the current item's own size is
     * used instead.
     */
    private ProjectItem mFirstItem;
    /**
     * When set, this item is the preview and the preview-type switch is shown, so
     * updatePreviewImage(true) is only meaningful with it present.
     */
    private ProjectItem mPreviousItem;
    /**
     * Subscription of the pending item update; each callback disposes it, and onDestroy disposes
     * it if it is still held.
     */
    private Disposable disposableUpdateItem;

    public EditPhotoActivityPresenterImpl(EditPhotoActivityPresenter.View view){
        super();
        setView(view);
    }

    @Override
    public void setItems(ProjectItem current, ProjectItem previous, ProjectItem first) {
        mLastItem = current;
        mFirstItem = first;
        mPreviousItem = previous;

        // Preview priority: the previous item wins; otherwise the first item is shown only if it
        // is a different item from the current one. With neither, no preview image is set.
        if(getView()!=null) {
            if (mPreviousItem != null) {
                getView().setPreviewImage(mPreviousItem.getCroppedImage(true, -1, -1));
                getView().setPreviewTypeVisibility(android.view.View.VISIBLE);
            }else if (mFirstItem != null && !mLastItem.equals(mFirstItem)){
                getView().setPreviewImage(mFirstItem.getCroppedImage(true, -1, -1));
            }
        }
    }

    @Override
    public void updateLastImage() {
        if (mLastItem != null && getView() != null) {
            // The flag is true when there is no first item or the first item is the current one,
            // and there is no previous item.
            getView().setLastImage(mLastItem.getImage(true),
                    (mFirstItem == null || mLastItem.equals(mFirstItem)) && mPreviousItem == null,
                    mLastItem.getCropParamObj());
        }
    }

    @Override
    public void updatePreviewImage(boolean isPrevious) {
        // The chosen item must have been set by setItems.
        Bitmap bm =  isPrevious? mPreviousItem.getCroppedImage(true, -1, -1): mFirstItem.getCroppedImage(true, -1, -1);
        if (getView() != null) {
            getView().setPreviewImage(bm);
        }
    }

    @Override
    public int getPreviewBgHeight(int w, int h) {
        float k = w;
        // Height of the background for a w by h box, taken from the first item's size. A landscape
        // source keeps the box width and scales its height by the aspect ratio: 1000x500 in a
        // 720x1280 box gives 720*500/1000 = 360. A square takes the smaller box side and a
        // portrait source takes the full h.
        int[] sizes = mFirstItem == null ? mLastItem.getImageWidthAndHeight() : mFirstItem.getImageWidthAndHeight();
        if (sizes[0] > sizes[1]) {   // вытянутый горизонтально
            k = (float) w * (float) sizes[1] / (float) sizes[0];
        } else if (sizes[0] == sizes[1]){ // квадратный
            k = Math.min(w, h);
        } else {  // вытянутый вертикально
            k = h;
        }
        return (int) k;
    }

    @Override
    public int getPreviewBgWidth(int w, int h) {
        float k = h;
        // Mirror of getPreviewBgHeight: a portrait source keeps h and scales the width, so
        // 500x1000 in a 720x1280 box gives 1280*500/1000 = 640; a square takes the smaller side
        // and a landscape source takes w.
        int[] sizes = mFirstItem == null ? mLastItem.getImageWidthAndHeight() : mFirstItem.getImageWidthAndHeight();
        if (sizes[0] < sizes[1]) {      // вытянутый вертикально
            k = (float) h * (float) sizes[0] / (float) sizes[1];
        } else if (sizes[0] == sizes[1]){    // квадратный
            k = Math.min(w, h);
        } else {    // вытянутый горизонтально
            k = w;
        }
        return (int) k;
    }

    @Override
    public float getMaxScale(float devicePxK, int w, int h) {
        int[] sizes = mLastItem.getImageWidthAndHeight();
        float firstBgW = 0f, firstBgH = 0f, curBgW, curBgH;
        float fAr, lAr;
        // Background size if the current image were fitted to the full box height (curBgW) or full
        // box width (curBgH); the first item gets the same values below so the two can be
        // compared.
        curBgW = (float) sizes[0] * (float) h / (float) sizes[1];
        curBgH = (float) sizes[1] * (float) w / (float) sizes[0];
        // 1 marks landscape or square, 0 portrait. With no first item both flags are equal, which
        // always selects the first branch.
        lAr = sizes[0] >= sizes[1] ? 1 : 0;
        if (mFirstItem != null) {
            int[] firstSizes = mFirstItem.getImageWidthAndHeight();
            firstBgW = (float) firstSizes[0] * (float) h / (float) firstSizes[1];
            firstBgH = (float) firstSizes[1] * (float) w / (float) firstSizes[0];
            fAr = firstSizes[0] >= firstSizes[1] ? 1 : 0;
        } else {
            fAr = lAr;
        }
        // First branch when there is no earlier item, the image reaches the box on either side, or
        // both items share orientation; otherwise the scale fills the box across the image's
        // shorter side.
        if (((mFirstItem == null || mLastItem.equals(mFirstItem)) && mPreviousItem == null) ||
                (sizes[1] >= h) || (sizes[0] >= w) || lAr == fAr) {
            if (lAr == 1){  // изначальное горизонтальное
                // A landscape image wider than the box is limited by how far it overflows: 1440
                // wide in a 720 box gives devicePxK + 2.
                if (sizes[0] > w) {
                    return devicePxK + (float) sizes[0] / (float) w; // ограничиваем увеличение
                } else {
                    // A smaller landscape image fits the box width unless that leaves it shorter
                    // than the first item's fitted background; then it scales to that height.
                    // Example: box 720x1280, current 360x180 gives curBgH 360, first 720x480 gives
                    // firstBgH 480, so the result is devicePxK + 480/180, about devicePxK + 2.67.
                    if (mFirstItem == null || curBgH >= firstBgH) {   // длина меньше или равна длине первого
                        return devicePxK + (float) w / (float) sizes[0]; // уменьшаем до границ экрана
                    } else {  // ширина меньше ширины первого, но длина больше
                        return devicePxK + firstBgH / (float) sizes[1];   // уменьшаем до размеров фоновой картинки
                    }
                }
            } else {    // изначально вертикальное
                // Portrait case mirrors the landscape one with widths and heights swapped.
                if (sizes[1] > h) {
                    return devicePxK + (float) sizes[1] / (float) h; // ограничиваем увеличение
                } else {
                    if (mFirstItem == null || curBgW >= firstBgW) {  // ширина меньше или равна ширине первого
                        return devicePxK + (float) h / (float) sizes[1]; // уменьшаем до границ экрана
                    } else { // длина меньше длины первого, но ширина больше
                        return devicePxK + firstBgW / (float) sizes[0];   // уменьшаем до размеров фоновой картинки
                    }
                }
            }

        } else {
            if (sizes[0] < sizes[1]) {     // изображение вытянуто вертикально
                return devicePxK + (float) w / (float) sizes[0];
            } else {    // изображение горизонтальное или квадратное
                return devicePxK + (float) h / (float) sizes[1];
            }
        }
    }

    @Override
    public float getMinScale(int w, int h) {
        int[] sizes = mLastItem.getImageWidthAndHeight();
        float firstBgW = 0f, firstBgH = 0f, curBgW, curBgH;
        float fAr, lAr;
        curBgW = (float) sizes[0] * (float) h / (float) sizes[1];
        curBgH = (float) sizes[1] * (float) w / (float) sizes[0];
        lAr = sizes[0] >= sizes[1] ? 1 : 0;
        if (mFirstItem != null) {
            int[] firstSizes = mFirstItem.getImageWidthAndHeight();
            firstBgW = (float) firstSizes[0] * (float) h / (float) firstSizes[1];
            firstBgH = (float) firstSizes[1] * (float) w / (float) firstSizes[0];
            fAr = firstSizes[0] >= firstSizes[1] ? 1 : 0;
        } else {
            fAr = lAr;
        }
        // An image that reaches the box on either side gets a minimum of 1, so it is never shown
        // smaller than its own pixel size.
        if ((sizes[1] >= h) || (sizes[0] >= w)) {
            return 1f;
        }
        // Same choice as getMaxScale without devicePxK; for images smaller than the box on both
        // sides, the maximum is exactly this minimum plus devicePxK.
        if (((mFirstItem == null || mLastItem.equals(mFirstItem)) && mPreviousItem == null) || (lAr == fAr)) {
            if (lAr == 1){  // изначальное горизонтальное
                if (mFirstItem == null || curBgH >= firstBgH) {    // длина меньше или равна длине первого
                    return (float) w / (float) sizes[0]; // уменьшаем до границ экрана
                } else {    // ширина меньше ширины первого, но длина больше
                    return firstBgH / (float) sizes[1];   // уменьшаем до размеров фоновой картинки
                }
            } else {    // изначально вертикальное
                if (mFirstItem == null || curBgW >= firstBgW) { // ширина меньше или равна ширине первого
                    return (float) h / (float) sizes[1]; // уменьшаем до границ экрана
                } else { // длина меньше длины первого, но ширина больше
                    return firstBgW / (float) sizes[0];   // уменьшаем до размеров фоновой картинки
                }
            }

        } else {
            if (sizes[0] < sizes[1]) {     // изображение вытянуто вертикально
                return (float) w / (float) sizes[0];
            } else {    // изображение горизонтальное или квадратное
                return (float) h / (float) sizes[1];
            }
        }
    }

    @Override
    public boolean canSetPadding(int w, int h) {
        // True only when getImage(true) returns a bitmap and the image is at least as wide or as
        // tall as the box.
        int[] sizes = mLastItem.getImageWidthAndHeight();
        if ((mLastItem != null) &&
                (mLastItem.getImage(true) != null) &&
                (sizes[0] >= w || sizes[1] >= h)) {
            return true;
        }
        return false;
    }

    @Override
    public void saveCropParams(Context context, float scaleK, float fitScaleK, RectF cropArea, int pW, int pH, int bgW, int bgH, int imW, int imH, Matrix matrix) {

        // A scale below the fit scale writes nothing: the button flag is reset and the view shows
        // a save error.
        if (scaleK >= fitScaleK) {
            int[] sizes = mLastItem.getImageWidthAndHeight();
            boolean limitedZoom = false;
            float w = sizes[0];
            float h = sizes[1];
            // limitedZoom is true when the frame, stretched along the image's aspect ratio, is
            // smaller than the given background. Example: image 1000x500, pW 720 gives
            // 720*500/1000 = 360, below a bgH of 480. Orientation here comes from imW and imH,
            // while w and h come from the item's stored size.
            if (imW > imH) {    // если изображение изначально вытянуто горизонтально
                limitedZoom = (float) pW * h / w < (float) bgH;
            } else {    // расчет ограничения объема обрезки для вытянутых вертикально и квадратных
                limitedZoom = (float) pH * w / h < (float) bgW;
            }
            // misc becomes the scale stored in CropParameters and the divisor that turns frame
            // coordinates into image pixels.
            float misc = 1f;
            // коэффициент без учета масштаба, проверяется при ограниченном увеличении
            float limitK = 1f;
            // The adjusted scale applies when there is no earlier item, the image needed a fit
            // scale other than 1, or zoom is limited; otherwise misc is scaleK unchanged.
            if (((mFirstItem == null || mLastItem.equals(mFirstItem)) && mPreviousItem == null) || fitScaleK != 1f || limitedZoom) {
                // At fit scale 1 the frame-to-image aspect ratio is folded in: image 1000x500 and
                // frame 720x1280 give 720*500/(1280*1000) = 0.28125 before multiplying by scaleK.
                // limitK keeps the ratio without scaleK.
                if (fitScaleK == 1f) {
                    if (w >= h) {
                        misc = (float) (pW * h) / (float) (pH * w);
                    } else {
                        misc = (float) (pH * w) / (float) (pW * h);
                    }
                    limitK = misc;
                    misc = misc * scaleK;
                } else {
                    if (w >= h) {
                        // Otherwise the scale is taken relative to the frame side along the
                        // image's shorter axis: scaleK 2, h 500, pH 1280 gives 0.78125, and limitK
                        // here already includes scaleK.
                        misc = scaleK * (h / (float) pH);
                    } else {
                        misc = scaleK * (w / (float) pW);
                    }
                    limitK = misc;
                }
            } else {
                misc = scaleK;
            }
            // imageX and imageY end up as the crop's top-left offset in image pixels, while xCoord
            // and yCoord are reused for the crop's width and height.
            float xCoord = 0f;
            float yCoord = 0f;
            int imageY = 0;
            int imageX = 0;
            if (fitScaleK == 1f) {  // изображение изначально ниже разрешения
                // With an effective scale of at least 1 the frame lies inside the image, so
                // offsets come from cropArea and the size is the frame over misc: left -200 and
                // misc 2 give imageX 100 and width 720/2 = 360.
                if (!limitedZoom && misc >= 1f || limitedZoom && limitK >= 1f) {
                    xCoord = (Math.abs(cropArea.left) / misc);
                    yCoord = (Math.abs(cropArea.top) / misc);
                    imageX = (int) xCoord;   // for left inversion
                    imageY = (int) yCoord;
                    xCoord = pW / misc;
                    yCoord = pH / misc;
                } else {
                    // Otherwise one axis of the image is smaller than the frame; its offset comes
                    // from the matrix translation (index 2 for x, 5 for y in Android's 3x3 Matrix
                    // values) and its length from the image's aspect ratio.
                    float matrValues[] = new float[9];
                    matrix.getValues(matrValues);
                    // Under limited zoom the offsets are divided by scaleK rather than misc, while
                    // the short-axis length still uses misc.
                    if (limitedZoom) {
                        if (w >= h) {   // горизонтальные
                            xCoord = (Math.abs(cropArea.left) / scaleK);
                            yCoord = (Math.abs(matrValues[5]) / scaleK);
                            imageX = (int) xCoord;   // for left inversion
                            imageY = (int) yCoord;
                            xCoord = pW / scaleK;
                            yCoord = (pW * h) / (w * misc);
                        } else {    // вертикальные
                            xCoord = (Math.abs(matrValues[2]) / scaleK);
                            yCoord = (Math.abs(cropArea.top) / scaleK);
                            imageX = (int) xCoord;   // for left inversion
                            imageY = (int) yCoord;
                            xCoord = (w * pH) / (h * misc);
                            yCoord = pH / scaleK;
                        }
                    } else {
                        if (w >= h) {   // горизонтальные
                            xCoord = (Math.abs(cropArea.left) / misc);
                            yCoord = (Math.abs(matrValues[5]) / scaleK);
                            imageX = (int) xCoord;   // for left inversion
                            imageY = (int) yCoord;
                            xCoord = pW / misc;
                            yCoord = (pW * h) / (w * misc);
                        } else {    // вертикальные
                            xCoord = (Math.abs(matrValues[2]) / scaleK);
                            yCoord = (Math.abs(cropArea.top) / misc);
                            imageX = (int) xCoord;   // for left inversion
                            imageY = (int) yCoord;
                            xCoord = (w * pH) / (h * misc);
                            yCoord = pH / misc;
                        }
                    }
                }
            } else if (w >= h) {   // изображение изначально выше разрешения и горизонтально
                xCoord = (Math.abs(cropArea.left) / misc);
                yCoord = Math.abs(Math.min(0f, cropArea.top) / misc);
                imageX = (int) xCoord;
                imageY = (int) yCoord;
                xCoord = pW / misc;
                yCoord = pH - Math.max(0f, h * scaleK - pH) / misc;
            } else {    // изображение изначально выше разрешения и вертикально
                // Portrait mirror of the case above, with left and width in place of top and
                // height.
                xCoord = Math.abs(Math.min(0f, cropArea.left) / misc);
                yCoord = (Math.abs(cropArea.top) / misc);
                imageX = (int) xCoord;
                imageY = (int) yCoord;
                xCoord = pW - Math.max(0f, w * scaleK - pW) / misc;
                yCoord = pH / misc;
            }
            // The int casts truncate the fractional pixel offsets and sizes toward zero.
            CropParameters cp = new CropParameters(misc, imageX, imageY, (int) xCoord, (int) yCoord, pW, pH, imW, imH, matrix);
            mLastItem.setCropParamObj(cp);
            // On success the saved item goes back to the caller and the screen closes; on failure
            // a toast is shown and the screen stays open. Each callback disposes the subscription.
            disposableUpdateItem = ProjectItemsDao.INSTANCE.updateItem(mLastItem)
                    .subscribe((item) -> {
                                closeActivityAfterChanges(item);
                                disposableUpdateItem.dispose();
                            },
                            (t) -> {
                                showToast(context, R.string.edit_photo_screen_msg_save_error, Toast.LENGTH_SHORT);
                                disposableUpdateItem.dispose();
                            }
                    );
        } else {
            resetBtnNotClickedFlag();
            if (getView() != null) {
                getView().showSaveError();
            }
        }
    }

    @Override
    public void resetCropParams(Context context) {
        // Replaces the crop parameters with an empty string and writes the item the same way
        // saveCropParams does, with the same success and failure handling.
        mLastItem.setCropParam("");
        disposableUpdateItem = ProjectItemsDao.INSTANCE.updateItem(mLastItem)
                .subscribe((item) -> {
                            closeActivityAfterChanges(item);
                            disposableUpdateItem.dispose();
                        },
                        (t) -> {
                            showToast(context, R.string.edit_photo_screen_msg_save_error, Toast.LENGTH_SHORT);
                            disposableUpdateItem.dispose();
                        }
                );
    }

    private void closeActivityAfterChanges(ProjectItem item) {
        Bundle bundle = new Bundle();
        // The view's images are cleared and item.clear() is called before the item is packed under
        // BaseActivityProjectItem and returned with RESULT_OK.
        if (getView() != null) {
            getView().clearImages();
        }
        item.clear();
        bundle.putParcelable("BaseActivityProjectItem", item);
        if (getView() != null) {
            getView().closeActivityForResult(Activity.RESULT_OK, bundle);
        }
    }

    @Override
    public void showToast(Context context, int resId, int duration) {
        // Uses the view's toast while a view is attached, otherwise the base class's showToast
        // with the passed context.
        if (getView() != null) {
            getView().showToast(resId, duration);
        } else {
            super.showToast(context, resId, duration);
        }
    }

    @Override
    public void onDestroy() {
        // Releases view images, then each held item, then any pending update, before the base
        // teardown runs.
        if (getView() != null) {
            getView().clearImages();
        }
        if (mLastItem != null) {
            mLastItem.clear();
        }
        if (mFirstItem != null) {
            mFirstItem.clear();
        }
        if (mPreviousItem != null) {
            mPreviousItem.clear();
        }
        if (disposableUpdateItem != null) {
            disposableUpdateItem.dispose();
        }
        super.onDestroy();
    }
}
