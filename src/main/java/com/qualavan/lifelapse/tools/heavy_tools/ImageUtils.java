/*
 * Bitmap sizing helpers for previews and output frames. createImagePreview center-crops to a
 * square and can scale it, and getResizedBitmap scales to a fixed width keeping proportions.
 * calculateSizesWithAspectRatio fits source dimensions to a target ratio and snaps computed edges
 * to multiples of 16 through correctedSize, while searchClosestRatioSize picks the AspectRatio
 * whose implied size is nearest a requested one. Both bitmap methods can recycle the bitmap passed
 * in, so callers must not use it afterwards.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.qualavan.lifelapse.model.entities.AspectRatio;

import java.util.Iterator;

public class ImageUtils {

    /**
     * Creates the square preview from given Bitmap of the given size
     * @param originalBitmap the original bitmap from which preview should be created
     * @param previewWidth width of preview bitmap
     * @param previewHeight height of preview bitmap
     * @return preview bitmap
     */
    public static Bitmap createImagePreview(Bitmap originalBitmap, int previewWidth, int previewHeight){
        if (originalBitmap != null){
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            Bitmap squareBitmap;
            // The square side is the shorter edge, so a 1080x1920 image is cropped to a centered
            // 1080x1080; OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle originalBitmap.
            if (height > width)
                //Vertical image
                squareBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, width, width, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            else
                //Horizontal image
                squareBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, height, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            //If particular preview sizes are specified, we resize the preview bitmap to match them
            if (previewWidth > 0 && previewHeight > 0){
                Bitmap resultBitmap = Bitmap.createScaledBitmap(squareBitmap, previewWidth, previewHeight, true);
                // createScaledBitmap may hand back the same object when the size already matches,
                // and recycling it then would destroy the returned bitmap.
                if (resultBitmap != squareBitmap) squareBitmap.recycle();
                return resultBitmap;
            }

            return squareBitmap;
        }
        return null;
    }

    /**
     * Scale original bitmap to 1080 width
     * @param originalBitmap input bitmap
     * @return bitmap 1080 width
     */
    public static Bitmap getResizedBitmap(Bitmap originalBitmap) {
        int maxWidth = 1080;
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // The height keeps the source proportion: 1920x1080 becomes 1080x607, since 1080*1080/1920
        // is 607.5 and the cast truncates.
        int newHeight = (int) (height * (float) maxWidth / width);

        Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, maxWidth, newHeight, false);
        if (newBitmap != originalBitmap)
            originalBitmap.recycle();
        return newBitmap;
    }


    /**
     * Rounds the size to the nearest multiple of 16 (at least 16)
     */
    public static int correctedSize(int size){
        float part = 16;
        double result;

        // Remainders up to 8 round down and larger ones up: 100 gives 96, 120 gives 112, 121 gives
        // 128; anything below 9 would floor to zero and is raised to 16.
        if((size%part) <= (float) (part/2))
            result = Math.floor(size/part)==0 ? 1 : Math.floor(size/part);
        else
            result = Math.ceil(size/part);

        return (int) (result * part);
    }

    public static int searchClosestRatioSize(int width, int newSize, boolean isPortrait){

        // A newDiff of -1 marks that no ratio has been compared yet; if the list is empty, newSize
        // comes back unchanged.
        int newDiff = -1;
        int diff;
        Iterator<AspectRatio> iterator = AspectRatio.getAspectRatios(isPortrait).iterator();
        int bestValue = newSize;

        while (iterator.hasNext()) {
            AspectRatio aspectRatio = iterator.next();
            // Integer arithmetic, so the candidate is truncated; on a tie the earlier ratio is
            // kept because the test is strictly greater.
            int anotherSize = aspectRatio.getAspectX() * width / aspectRatio.getAspectY();
            diff = Math.abs(newSize - anotherSize);

            if (newDiff == -1 || newDiff > diff){
                newDiff = diff;//difference between the input size and the current one
                bestValue = anotherSize;
            }
        }
        return bestValue;
    }


    /**
     * Returns {width, height, widthFactor, heightFactor}: one source edge is kept, the other is
     * shrunk to the target ratio and snapped by correctedSize, and the factors show how far the
     * source overshoots the ratio on each axis, with 1 on the other. Example: 1920x1080 with
     * aspectRatio 4 and videoSize 3 keeps height 1080, shrinks the width by 1.7778/1.3333 to 1440,
     * and returns {1440, 1080, 1.3333, 1}.
     */
    public static float[] calculateSizesWithAspectRatio(int width, int height, int aspectRatio, int videoSize){
        int sizeWidth, sizeHeight;
        boolean isPortraitVideo = (aspectRatio > videoSize);
        float ratio, ratio2, widthWithDifference, heightWithDifference;

        float floatVideoSize = (float) videoSize;
        float floatAspectRatio = (float) aspectRatio;
        ratio = floatAspectRatio / videoSize;// ratio for aspect ratio 4/3: 1.3333
        ratio2 = floatVideoSize / floatAspectRatio;//ratio for aspect ratio 3/4: 0.75


        float differenceWidthInPercent;
        float differenceHeightInPercent;
        if (width > height) {//horizontal
            float ratioNew = (float) width / height;
            if (isPortraitVideo) {
                // With isPortraitVideo set, both comparisons in the horizontal branch use
                // aspectRatio/videoSize.
                ratio2 = ratio;
            }
            if (ratioNew > ratio) {
                widthWithDifference = ratioNew / ratio;
                heightWithDifference = 1;
            } else {
                heightWithDifference = ratio / ratioNew;
                widthWithDifference = 1;
            }
            // A source wider than the target keeps its height and narrows its width; otherwise it
            // keeps its width and shortens its height.
            if (ratioNew > ratio2) {
                //compression
                sizeHeight = height;
                sizeWidth = (int) (width / (ratioNew / ratio2));
                sizeWidth = correctedSize(sizeWidth);

            } else {
                sizeWidth = width;
                sizeHeight = (int) (height / (ratio2 / ratioNew));
                sizeHeight = correctedSize(sizeHeight);
            }
        } else {//vertical
            float ratioNew = (float) height / width;
            // Without isPortraitVideo, both comparisons in the vertical branch use
            // videoSize/aspectRatio.
            if (!isPortraitVideo) {
                ratio = ratio2;
            }
            if (ratioNew > ratio2) {
                widthWithDifference = 1;
                heightWithDifference = ratioNew / ratio2;
            } else {
                widthWithDifference = ratio2 / ratioNew;
                heightWithDifference = 1;
            }
            if (ratioNew > ratio) {
                sizeHeight = (int) (height / (ratioNew / ratio));
                sizeHeight = correctedSize(sizeHeight);
                sizeWidth = width;
            } else {
                sizeWidth = (int) (width / (ratio / ratioNew));
                sizeWidth = correctedSize(sizeWidth);
                sizeHeight = height;
            }
        }
        // change width and height according to video orientation
        if (sizeWidth > sizeHeight && !isPortraitVideo ||
            sizeWidth < sizeHeight && isPortraitVideo){
            // After this swap, width is at least height when isPortraitVideo is set and at most
            // height otherwise.
            int temp = sizeHeight;
            sizeHeight = sizeWidth;
            sizeWidth = temp;
        }

        differenceWidthInPercent = widthWithDifference;
        differenceHeightInPercent = heightWithDifference;

        return new float[]{sizeWidth, sizeHeight, differenceWidthInPercent, differenceHeightInPercent};
    }
}
