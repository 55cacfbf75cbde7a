/*
 * Decodes Android bitmaps from byte arrays, content URIs and file paths, and rotates, mirrors,
 * scales and crops them. The byte and URI paths read the EXIF orientation first. They then make a
 * bounds-only decode to pick a sample size, so large photos are not loaded in full, and apply the
 * turn, flip and any downscale through a single Matrix. The file paths feed slide and frame
 * builders that can apply CropParameters and then center-crop to a target aspect or size. Several
 * methods recycle the bitmaps they replace, including the bitmap passed in, so a caller may use
 * only the returned bitmap afterwards.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualavan.lifelapse.model.entities.CropParameters;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class for processing Bitmaps.
 */
public class BitmapTools {
    /**
     * Bit flag for transform's options that skips the letterbox path, so a target larger than the
     * source is reached by scaling up; it is tested with a bitwise AND next to
     * ThumbnailUtils.OPTIONS_RECYCLE_INPUT, so the two must occupy different bits.
     */
    private static final int OPTIONS_SCALE_UP = 0x1;
    /**
     * Width cap: decodeBitmap substitutes it for any requested width that is zero, negative or
     * larger, and decodeUri starts from it as the width bound for portrait images.
     */
    private static int MAX_WIDTH = 1080;
    /**
     * Height cap, used the same way; decodeUri swaps the two caps for landscape images, so a wide
     * photo is bounded to 1920 across and 1080 down.
     */
    private static int MAX_HEIGHT = 1920;

    /**
     * Decodes a bitmap from an encoded image byte array and compresses it so that it
     * fits within the given dimensions.
     *
     * @param imageBytes      Encoded image bytes.
     * @param maxWidth        Image max width.
     * @param maxHeight       Image max height.
     * @param rotation        Angle to rotate.
     * @param useMirror       Indicates if the image should be flipped.
     * @param optimizeSpeedUp Optimize for preview.
     */
    public static Bitmap decodeBitmap(byte[] imageBytes, int maxWidth, int maxHeight, int rotation,
                                      boolean useMirror, boolean optimizeSpeedUp) {
        // Clamping keeps both bounds positive, which the sample-size loop in the preview path
        // needs in order to end; a requested 0 by 4000 becomes 1080 by 1920.
        if (maxWidth <= 0 || maxWidth > MAX_WIDTH) {
            maxWidth = MAX_WIDTH;
        }
        if (maxHeight <= 0 || maxHeight > MAX_HEIGHT) {
            maxHeight = MAX_HEIGHT;
        }

        // This stream only feeds the EXIF reader, which closes it, while both decode paths below
        // read imageBytes again from the start.
        final InputStream imageInput = new ByteArrayInputStream(imageBytes);
        final int exifOrientation = getExifOrientation(imageInput);
        // Java's % keeps the sign of the left operand, so the combined angle can be negative:
        // rotation 90 with EXIF 0 gives -270, which a Matrix turns the same as 90, and rotation
        // 270 with EXIF 270 gives 180. This value is passed on as the rotation, and the raw EXIF
        // degrees only pick the mirror axis.
        final int orientation = (rotation - 360 + exifOrientation) % 360;

        // The preview path subsamples during decoding and then only rotates, while the saving path
        // decodes at full size and shrinks with a Matrix.
        if (optimizeSpeedUp) {
            return rotateAndCompressByteArrayForPreview(
                    imageBytes, maxWidth, maxHeight, orientation, exifOrientation, useMirror);
        } else {
            return rotateAndCompressByteArrayForSaving(
                    imageBytes, maxWidth, maxHeight, orientation, exifOrientation, useMirror);
        }
    }
    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees and pairs each flipped variant
     * with a rotation, as the cases show; a normal, missing, horizontally flipped or unreadable
     * tag gives 0. The stream is closed in every case, so a caller must pass a stream it doesn't
     * need again.
     */
    private static int getExifOrientation(InputStream imageInput) {
        try {
            try {
                final ExifInterface exifInterface = new ExifInterface(imageInput);
                final int exifRotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (exifRotation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        return 180;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            closeStream(imageInput);
        }
        return 0;
    }

    /**
     * Creates a Bitmap instance from an encoded image byte array and compresses it so that it fits
     * within the given dimensions.
     *
     * @param imageBytes Encoded image bytes.
     * @param maxWidth  Image max width.
     * @param maxHeight Image max height.
     * @param rotation  Angle to rotate.
     * @param mirror    Indicates if the image should be flipped.
     */
    public static Bitmap rotateAndCompressByteArrayForSaving(byte[] imageBytes, int maxWidth, int maxHeight,
                                                             int rotation, int orientation, boolean mirror) {
        // Here rotation is the angle actually applied and orientation only chooses the mirror axis
        // inside rotateAndScale. bmp is null when the bytes are not a decodable image and the
        // checks below dereference it, so decodable data is a precondition.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        // A new bitmap is built only when a turn, a flip or a downscale is needed; otherwise the
        // full-size decode is returned as it is.
        if (rotation != 0 || mirror ||
                bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight) {
            bmp = rotateAndScale(bmp, maxWidth, maxHeight, rotation, orientation, mirror);
        }
        return bmp;
    }

    /**
     * Rotates the given encoded image byte array and compresses it so that it
     * fits within the given dimensions.
     *
     * @param maxWidth  Image max width.
     * @param maxHeight Image max height.
     * @param rotation  Angle to rotate.
     * @param mirror    Indicates if the image should be flipped.
     */
    private static Bitmap rotateAndCompressByteArrayForPreview(
            byte[] imageBytes, int maxWidth, int maxHeight, int rotation, int orientation, boolean mirror) {
        Bitmap bmp;
        // Integer.MAX_VALUE in both bounds means no limit, and then the image is decoded at full
        // size without a bounds pass.
        if (maxWidth < Integer.MAX_VALUE || maxHeight < Integer.MAX_VALUE) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            // A quarter turn (90, -90, 270 or -270) swaps the sides, so the bounds are checked
            // against the shape the image will have after rotating.
            if (rotation % 180 != 0) {
                actualWidth = options.outHeight;
                actualHeight = options.outWidth;
            }
            // A 4000x3000 image with rotation 90 is checked as 3000x4000 against 1080x1920: at
            // samples 1 and 2 the width is still at or above 1080, and at 4 it is 750 with a
            // height of 1000, so the decode comes out at 1000x750 before the turn.
            options.inSampleSize = computeMinSampleSize(
                    actualWidth, actualHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        } else {
            bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        // rotate recycles bmp whenever it returns a new bitmap, so only the returned one stays
        // valid.
        if (rotation != 0 || mirror) {
            return rotate(bmp, rotation, orientation, mirror);
        } else {
            return bmp;
        }
    }

    /**
     * Opens the URI three times, once for EXIF, once for the bounds pass and once for the sampled
     * decode, because each read consumes its stream. Throws FileNotFoundException if the resolver
     * can't open the URI, and returns null if the data doesn't decode.
     */
    public static Bitmap decodeUri(ContentResolver contentResolver, Uri imageUri)
            throws FileNotFoundException {
        int maxWidth = MAX_WIDTH;
        int maxHeight = MAX_HEIGHT;

        Bitmap bmp = null;
        InputStream inputStream = contentResolver.openInputStream(imageUri);
        int exifOrientation = 0;
        int actualWidth = 0;
        int actualHeight = 0;
        try {
            // A separate stream is needed because getExifOrientation closes the stream it reads.
            exifOrientation = getExifOrientation(contentResolver.openInputStream(imageUri));
            if (maxWidth < Integer.MAX_VALUE || maxHeight < Integer.MAX_VALUE) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                actualWidth = options.outWidth;
                actualHeight = options.outHeight;
                // The sides are swapped for 90 and 270 degrees, so the landscape test below judges
                // the upright shape.
                if (exifOrientation % 180 != 0) {
                    actualWidth = options.outHeight;
                    actualHeight = options.outWidth;
                }

                // landscape images are limited by the swapped bounds
                if (actualWidth > actualHeight) {
                    int swap = maxWidth;
                    maxWidth = maxHeight;
                    maxHeight = swap;
                }
                // An upright 4000x3000 photo is landscape, so its bounds become 1920x1080. Samples
                // 1 and 2 keep both sides at or above the bounds, and at 3 the height falls to
                // 1000, so 3 is requested.
                options.inSampleSize = computeMaxSampleSize(
                        actualWidth, actualHeight, maxWidth, maxHeight);
                options.inJustDecodeBounds = false;
                options.inMutable = true;
                // The bounds pass consumed the stream, so it is closed and the URI reopened before
                // the real decode.
                closeStream(inputStream);
                inputStream = contentResolver.openInputStream(imageUri);
                bmp = BitmapFactory.decodeStream(inputStream, null, options);
            } else {
                bmp = BitmapFactory.decodeStream(inputStream);
                actualWidth = maxWidth;
                actualHeight = maxHeight;
            }
        } finally {
            // This closes whichever stream is current, including the reopened one, even when
            // decoding throws.
            closeStream(inputStream);
        }
        if (bmp != null) {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The bitmap is re-encoded as a JPEG at quality 90 so that the byte-based saving path
            // can turn it. The angle comes from the EXIF value read above and is passed as both
            // rotation and mirror axis, with no mirroring.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            // The bounds passed here are the upright raw dimensions, not the caps.
            final Bitmap rotatedBitmap = rotateAndCompressByteArrayForSaving(
                    outputStream.toByteArray(), actualWidth, actualHeight, exifOrientation, exifOrientation, false);
            // The intermediate bitmap is freed, because the saving path decoded its own copy from
            // the bytes.
            bmp.recycle();
            return rotatedBitmap;
        } else {
            return null;
        }
    }

    /**
     * Closes a stream if it isn't null and swallows any exception, so a close inside a finally
     * block can't replace the method's result or its original error.
     */
    private static void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Reads the MediaStore ORIENTATION column for the URI; a row count other than exactly one
     * yields -1, otherwise the stored value is returned.
     */
    private static int getOrientation(ContentResolver contentResolver, Uri imageUri) {
        final Cursor cursor = contentResolver.query(
                imageUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null);
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        final int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Builds one Matrix holding, in order, a uniform downscale, an optional flip about the center
     * and the rotation, then creates a single bitmap from it and recycles the input if a new
     * bitmap came back.
     */
    private static Bitmap rotateAndScale(
            Bitmap bmp, int maxWidth, int maxHeight, int rotation, int orientation, boolean mirror) {
        final Matrix matrix = new Matrix();
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth = maxWidth;
        int newHeight = maxHeight;

        // A landscape source is checked against swapped bounds, so 1080 by 1920 becomes 1920 wide
        // by 1080 high.
        if (width > height) {
            newWidth = maxHeight;
            newHeight = maxWidth;
        }

        if (width > newWidth || height > newHeight) {
            final float widthRatio = (float) newWidth / width;
            final float heightRatio = (float) newHeight / height;
            // The larger ratio is taken, so one side lands on its bound and the other can stay
            // above it: 4000x3000 against 1920x1080 gives ratios 0.48 and 0.36, hence a scale of
            // 0.48 and a 1920x1440 result.
            final float scaleFactor = Math.max(widthRatio, heightRatio);
            matrix.preScale(scaleFactor, scaleFactor);
        }

        if (mirror) {
            // With a quarter-turn EXIF orientation the flip is about the horizontal axis, and
            // after the 90 or 270 degree turn that follows it shows as a left-right mirror.
            if (orientation == 90 || orientation == 270) {
                matrix.postScale(1, -1, width / 2f, height / 2f);
            } else {
                matrix.postScale(-1, 1, width / 2f, height / 2f);
            }
        }
        // The rotation is post-concatenated, so it acts after both the scale and the flip.
        matrix.postRotate(rotation);
        final Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

        // createBitmap can return the input itself when nothing changes, and recycling it then
        // would destroy the result.
        if (rotatedBitmap != bmp) {
            bmp.recycle();
        }

        matrix.reset();
        return rotatedBitmap;
    }

    /**
     * Does the same flip and turn as rotateAndScale without any scaling; setScale starts the
     * matrix from the flip alone, and bmp is recycled whenever a different bitmap is returned.
     */
    public static Bitmap rotate(Bitmap bmp, int rotation, int orientation, boolean mirror) {
        final Matrix matrix = new Matrix();

        if (mirror) {
            if (orientation == 90 || orientation == 270) {
                matrix.setScale(1, -1, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            } else {
                matrix.setScale(-1, 1, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            }
        }
        matrix.postRotate(rotation);
        final Bitmap rotatedBitmap = Bitmap.createBitmap(
                bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        if (rotatedBitmap != bmp) {
            bmp.recycle();
        }

        matrix.reset();

        return rotatedBitmap;
    }

    /**
     * Rotates the given bitmap file and compresses it so that it fits within the given dimensions.
     *
     * @param filePath  Path to file to load bitmap from.
     * @param maxWidth  Image max width.
     * @param maxHeight Image max height.
     * @param rotation  Angle to rotate.
     * @param mirror    Indicates if the image should be flipped horizontally.
     * @return Decoded bitmap.
     */
    public static Bitmap rotateAndCompressBitmapPath(
            String filePath, int maxWidth, int maxHeight, int rotation, boolean mirror,
            CropParameters cropParameters)
            throws IllegalArgumentException {
        Bitmap bmp;
        // maxWidth and maxHeight must be positive here, because computeMinSampleSize keeps
        // doubling for as long as a quotient is at or above its bound.
        if (maxWidth < Integer.MAX_VALUE || maxHeight < Integer.MAX_VALUE) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            if (rotation % 180 != 0) {
                actualWidth = options.outHeight;
                actualHeight = options.outWidth;
            }
            options.inSampleSize = computeMinSampleSize(
                    actualWidth, actualHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filePath, options);
        } else {
            bmp = BitmapFactory.decodeFile(filePath);
        }
        // Cropping runs on the decoded bitmap before it is rotated, so the crop coordinates refer
        // to the orientation stored in the file.
        if (cropParameters != null) {
            bmp = getCroppedBitmap(bmp, cropParameters);
        }
        if (rotation != 0 || mirror) {
            // Passing orientation 0 means a mirror here is always a left-right flip, applied
            // before the turn.
            bmp = rotate(bmp, rotation, 0, mirror);
        }
        return bmp;
    }

    /**
     * Once either side exceeds its bound, returns the smallest power of two that brings both sides
     * strictly below their bounds; otherwise returns 1, even if a side equals its bound. For
     * 2000x1000 against 1080x1920 it stops at 2, where the sides are 1000 and 500.
     */
    private static int computeMinSampleSize(int imageWidth, int imageHeight, int maxWidth,
                                            int maxHeight) {
        int inSampleSize = 1;
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            while ((imageHeight / inSampleSize) >= maxHeight
                    || (imageWidth / inSampleSize) >= maxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Counts up by one instead of doubling and returns the first sample at which either side drops
     * below its bound, or 1 when neither side exceeds its bound, so the result need not be a power
     * of two.
     */
    private static int computeMaxSampleSize(
            int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            while ((imageHeight / inSampleSize) >= maxHeight
                    && (imageWidth / inSampleSize) >= maxWidth) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Crops the given {@link Bitmap} using the given {@link CropParameters}.
     * Returns the cropped image scaled to the preview size.
     */
    public static Bitmap getCroppedBitmap(
            Bitmap bmp, CropParameters cropParameters) throws IllegalArgumentException {
        float originalImageWidth = bmp.getWidth();
        float originalImageHeight = bmp.getHeight();
        // Square images take the landscape branch below.
        boolean isPortrait = originalImageWidth < originalImageHeight;
        int targetWidthForScale, targetHeightForScale;
        // Portrait images are scaled to the container width and the others to the container
        // height, keeping the aspect ratio: 3000x4000 in a 1080-wide container becomes 1080x1440.
        if (isPortrait) {
            targetWidthForScale = cropParameters.getContainerWidth();
            targetHeightForScale = (int) (originalImageHeight *
                    targetWidthForScale / originalImageWidth);
        } else {
            targetHeightForScale = cropParameters.getContainerHeight();
            targetWidthForScale = (int) (originalImageWidth *
                    targetHeightForScale / originalImageHeight);
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                bmp, targetWidthForScale, targetHeightForScale, false);
        // The crop rectangle is in the resized bitmap's coordinates and must lie inside it,
        // otherwise createBitmap throws IllegalArgumentException; the CropParameters matrix is
        // applied to the region cut out.
        Bitmap croppedBitmap = Bitmap.createBitmap(resizedBitmap,
                cropParameters.getImageX(),
                cropParameters.getImageY(),
                cropParameters.getImageWidth(),
                cropParameters.getImageHeight(),
                cropParameters.getMatrix(),
                false);
        if (croppedBitmap != resizedBitmap) {
            resizedBitmap.recycle();
        }
        resizedBitmap = croppedBitmap;
        // extractThumbnail center-crops and scales to the preview size, and OPTIONS_RECYCLE_INPUT
        // lets it free its input when it produces a new bitmap.
        Bitmap previewBitmap = ThumbnailUtils.extractThumbnail(resizedBitmap,
                cropParameters.getPreviewWidth(), cropParameters.getPreviewHeight(),
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (previewBitmap != resizedBitmap) {
            resizedBitmap.recycle();
        }
        // The caller's original bitmap is recycled as well, so only the returned bitmap may be
        // used afterwards.
        if (previewBitmap != bmp) {
            bmp.recycle();
        }
        return previewBitmap;
    }

    /**
     * Creates a slide bitmap from a filepath to a photo.
     *
     * @param filePath       Path to image file.
     * @param slideMaxWidth  Maximum width of the image.
     * @param slideMaxHeight Maximum height of the image.
     * @param cropParameters Optional {@link CropParameters} that indicate how the image was
     *                       cropped when shown in the editor.
     * @return Slide bitmap, or null if the file could not be decoded.
     * @throws java.lang.OutOfMemoryError For the large bitmaps.
     */
    public static Bitmap createSlide(String filePath, int slideMaxWidth, int slideMaxHeight,
                                     CropParameters cropParameters)
            throws IllegalArgumentException, OutOfMemoryError {

        // The sampled decode is followed by the optional crop and then by a centered crop to the
        // slide's aspect ratio, with no further scaling.
        Bitmap bitmap = decodeSampledBitmap(filePath, slideMaxWidth, slideMaxHeight);
        if (bitmap != null && cropParameters != null) {
            bitmap = BitmapTools.getCroppedBitmap(bitmap, cropParameters);
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap slideBitmap = BitmapTools.transformSlide(
                bitmap, slideMaxWidth, slideMaxHeight);
        // transformSlide returns its input unchanged when the aspect ratios already match, so the
        // input is recycled only when a new bitmap came back.
        if (slideBitmap != bitmap) {
            bitmap.recycle();
        }
        return slideBitmap;
    }

    /**
     * Returns the bitmap dimensions. Packs the width and height into an array of size 2.
     */
    public static int[] getBitmapWidthAndHeight(String filePath) throws IllegalArgumentException {
        // This is a bounds-only decode that allocates no pixels; a file that can't be decoded
        // leaves both values at -1.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes and creates a bitmap from the given file with the specified
     * dimensions and compresses it so that it fits within the dimensions.
     *
     * @param slideMaxWidth  Maximum width of the image.
     * @param slideMaxHeight Maximum height of the image.
     * @return Decoded bitmap.
     * @throws java.lang.OutOfMemoryError For the large bitmaps.
     */
    private static Bitmap decodeSampledBitmap(String filePath, int slideMaxWidth, int slideMaxHeight)
            throws OutOfMemoryError {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        int width;
        int height;
        width = options.outWidth / inSampleSize / 2;
        height = options.outHeight / inSampleSize / 2;
        while (width >= slideMaxWidth && height >= slideMaxHeight) {
            inSampleSize *= 2;
            width = options.outWidth / inSampleSize / 2;
            height = options.outHeight / inSampleSize / 2;
        }
        options.inSampleSize = inSampleSize;
        options.inSampleSize = calculateInSampleSize(options, slideMaxWidth, slideMaxHeight);
        options.inJustDecodeBounds = false;
        // ARGB_8888 uses four bytes per pixel, so a 2000x1500 decode needs 12,000,000 bytes.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = true;
        options.inPurgeable = true;
        options.inDither = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns the largest power of two that still leaves both decoded sides at or above the
     * requested ones, or 1 if neither side exceeds them; the test uses halves, so each doubling is
     * checked before it is taken. For 4000x3000 against 1920x1080 the halves 2000 and 1500 pass at
     * 1, but at 2 the half height of 750 is below 1080, so 2 is returned and the decode is
     * 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Creates a frame bitmap from a filepath to a photo.
     *
     * @param filePath         Path to image file.
     * @param maxImageWidth    Maximum width of the final bitmap.
     * @param maxImageHeight   Maximum height of the final bitmap.
     * @param cropParameters   Optional {@link CropParameters} that indicate how the
     *                         image was cropped when shown in the editor.
     * @param captureContext   activity context
     * @return Frame bitmap, or null if the file could not be decoded.
     */
    public static Bitmap createFrame(
            String filePath, int maxImageWidth, int maxImageHeight,
            CropParameters cropParameters, Context captureContext) throws IllegalArgumentException {
        // The plain file decode runs first. If it returns null and a context is given, the same
        // path is retried through the ContentResolver as a file URI, and any failure there is only
        // recorded to Crashlytics, leaving bitmap null.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null && captureContext != null) {
            InputStream inputStream = null;
            try {
                Uri imageUri = Uri.fromFile(new File(filePath));
                inputStream = captureContext.getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
        if (bitmap != null && cropParameters != null) {
            bitmap = BitmapTools.getCroppedBitmap(bitmap, cropParameters);
        }
        if (bitmap == null) {
            return null;
        }

        float scale;
        // Portrait images are matched to the frame width, and landscape and square ones to the
        // frame height.
        if (bitmap.getWidth() < bitmap.getHeight()) {  // for vertical photo
            scale = maxImageWidth / (float) bitmap.getWidth();
        } else {
            scale = maxImageHeight / (float) bitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // OPTIONS_SCALE_UP skips transform's letterbox path, so smaller photos are enlarged to
        // cover the frame, and OPTIONS_RECYCLE_INPUT lets transform free the decoded bitmap.
        Bitmap processedBitmap = BitmapTools.transform(
                matrix, bitmap, maxImageWidth, maxImageHeight,
                BitmapTools.OPTIONS_SCALE_UP | ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (processedBitmap != bitmap) {
            bitmap.recycle();
        }
        return processedBitmap;
    }

    /**
     * Without scale-up, a source smaller in either side is centered on a new target-sized canvas
     * with empty margins. Otherwise it is scaled to cover the target and center-cropped to exactly
     * the target size. The scale is written into the caller's Matrix through scaler.
     */
    private static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
                                    int options) {
        boolean scaleUp = (options & OPTIONS_SCALE_UP) != 0;
        boolean recycle = (options & ThumbnailUtils.OPTIONS_RECYCLE_INPUT) != 0;

        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /*
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target.  Transform it by placing as much of the image
             * as possible into the target and leaving the top/bottom or
             * left/right (or both) empty.
             */
            Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            // For 800x600 into 1080x1920 both deltas are negative, so src is the whole image and
            // dst runs from 140,660 to 940,1260, leaving 140 pixels on each side and 660 above and
            // below.
            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    deltaXHalf + Math.min(targetWidth, source.getWidth()),
                    deltaYHalf + Math.min(targetHeight, source.getHeight()));
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            c.setBitmap(null);
            return b2;
        }
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();

        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect = (float) targetWidth / targetHeight;

        // A source wider than the target aspect is scaled to the target height, and a narrower or
        // equal one to the target width, so it covers the target and only one side overflows.
        if (bitmapAspect > viewAspect) {
            float scale = targetHeight / bitmapHeightF;
            // Scales from 0.99 to 1.0 skip the copy; they can only shrink, so the source is still
            // at least the target size and the crop below stays in bounds.
            if (scale < .99F || scale > 1.0f) {
                scaler.setScale(scale, scale);
            } else {
                scaler = null;
            }
        } else {
            float scale = targetWidth / bitmapWidthF;
            if (scale < .99F || scale > 1.0f) {
                scaler.setScale(scale, scale);
            } else {
                scaler = null;
            }
        }

        Bitmap b1;
        if (scaler != null) {
            b1 = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), scaler, true);
        } else {
            b1 = source;
        }

        if (recycle && b1 != source) {
            source.recycle();
        }

        // For 4000x3000 into 1080x1920, the aspect ratio of 1.33 beats 0.56, so a scale of 0.64
        // gives 2560x1920, and the 1480 surplus columns are split evenly, with the crop starting
        // at x 740.
        int dx1 = Math.max(0, b1.getWidth() - targetWidth);
        int dy1 = Math.max(0, b1.getHeight() - targetHeight);

        Bitmap b2 = Bitmap.createBitmap(
                b1,
                dx1 / 2,
                dy1 / 2,
                targetWidth,
                targetHeight);

        // The scaled intermediate is always freed once it has been cropped, and the untouched
        // source only when recycling was requested.
        if (b2 != b1) {
            if (recycle || b1 != source) {
                b1.recycle();
            }
        }

        return b2;
    }

    /**
     * Crops a bitmap centered vertically and horizontally so that it has the aspect
     * ratio of the given dimensions.
     */
    private static Bitmap transformSlide(Bitmap source, int targetWidth, int targetHeight) {
        int x = 0;
        int y = 0;
        int newWidth;
        int newHeight;

        int width = source.getWidth();
        int height = source.getHeight();

        float targetRatio = (float) targetWidth / targetHeight;
        float viewRatio = (float) width / height;

        // This is an exact float comparison, so only equal ratios return the source itself. For a
        // 2000x1500 image and a 1920x1080 slide the target is wider, so the height is cut to 2000
        // / 1.78 = 1125, starting at y 188 (187.5 rounded).
        if (targetRatio != viewRatio) {
            newWidth = width;
            newHeight = height;
            if (targetRatio < viewRatio) {
                newWidth = Math.round(height * targetRatio);
                x = Math.round((width - newWidth) / 2.0f);
            } else {
                newHeight = Math.round(width / targetRatio);
                y = Math.round((height - newHeight) / 2.0f);
            }

            return Bitmap.createBitmap(source, x, y, newWidth, newHeight);
        }
        return source;
    }

    /**
     * Returns true as soon as the top-left pixel is not opaque black, fully transparent or opaque
     * white, or as soon as any pixel differs from it. It returns false only for a bitmap filled
     * entirely with one of those three colors, which costs one getPixel call per pixel.
     */
    public static boolean isNotAllBlackOrEmpty(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int firstColor = bitmap.getPixel(0, 0);

        if (firstColor == Color.BLACK || firstColor == Color.TRANSPARENT || firstColor == Color.WHITE) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int currentColor = bitmap.getPixel(x, y);
                    if (currentColor != firstColor) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Vector drawables are drawn into a new ARGB_8888
     * bitmap at their intrinsic size, which must be positive for createBitmap. Any other type
     * throws IllegalArgumentException.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {

            return ((BitmapDrawable) drawable).getBitmap();

        } else if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {

            Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bmp;

        } else {

            throw new IllegalArgumentException("unsupported drawable type");

        }
    }
}
