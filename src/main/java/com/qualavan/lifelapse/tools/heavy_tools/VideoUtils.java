/*
 * Prepares recorded video for storage and display. compressVideo reads a clip's size, picks a
 * bitrate from its shorter side and a 16-aligned output size, then compresses into the app's files
 * directory, or passes the clip to MediaFiles.saveVideo when its size is unknown.
 * createVideoPreview tries the metadata retriever, then a frame grabber, then the platform
 * thumbnail, and can crop the frame it gets. Both hold the shared media codec lock for their whole
 * body, so they run one at a time with other holders of that lock.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.iceteck.silicompressorr.SiliCompressor;
import com.qualavan.lifelapse.model.Locks;
import com.qualavan.lifelapse.model.entities.VideoSize;
import com.qualavan.lifelapse.model.mediaCodec.frameGrabber.FrameGrabber;
import com.qualavan.lifelapse.model.store.files.MediaFiles;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoUtils {

    private static final int PARAM_VIDEO_BITRATE_144P = 85000;
    private static final int PARAM_VIDEO_BITRATE_240P = 157000;
    private static final int PARAM_VIDEO_BITRATE_360P = 373000;
    private static final int PARAM_VIDEO_BITRATE_480P = 727000;
    private static final int PARAM_VIDEO_BITRATE_720P = 2567000;
    private static final int PARAM_VIDEO_BITRATE_1080P = 4194304;
    private static final int PARAM_VIDEO_BITRATE_2K = 11589000;
    private static final int PARAM_VIDEO_BITRATE_4K = 21300000;
    private static final int PARAM_VIDEO_BITRATE_8K = 21200000;

    private static final int PARAM_VIDEO_HIGH_BITRATE_720P = 5242880;
    private static final int PARAM_VIDEO_HIGH_BITRATE_1080P = 8388608;
    private static final int PARAM_VIDEO_HIGH_BITRATE_2K = 16777216;
    private static final int PARAM_VIDEO_HIGH_BITRATE_4K = 36700160;

    public static String compressVideo(Context context, File source, SingleEmitter emitter) throws Exception {
        Locks.mediaCodecLock.lock();
        try {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int width = 0, height = 0;
        try {
        retriever.setDataSource(source.getAbsolutePath());
        String string = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Missing or empty metadata leaves the side at 0. A non-numeric value throws out of the
        // method, and the lock is still released.
        if (string != null && !string.isEmpty()) width = Integer.parseInt(string);
        string = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (string != null && !string.isEmpty()) height = Integer.parseInt(string);
        } finally {
        retriever.release();
        }

        // The shorter side picks the bitrate, so portrait and landscape clips match: 1080x1920
        // gives 1080 and 4194304.
        int bitrate = getBitrate(Math.min(width, height));
        // Computed even when a side is 0, but used only when both sides are non-zero.
        int[] outSize = getOutputSize(width, height);

        // For a disposed subscriber no work is done and null is returned; the finally block still
        // unlocks.
        if (emitter.isDisposed()) return null;
        String outPath;
        // With a side unknown, no output size can be derived, so the compressor is skipped.
        if (width == 0 || height == 0) outPath = MediaFiles.saveVideo(context, source);
        else outPath = SiliCompressor.with(context).compressVideo(source.getPath(), context.getFilesDir().getAbsolutePath(), outSize[0], outSize[1], bitrate, emitter);
        return outPath;
    } finally {
        Locks.mediaCodecLock.unlock();
    }
    }

    /**
     * Returns {width, height}, reduced along the aspect ratio until both are multiples of 16. It
     * always shrinks at least one step, even when the input is already aligned. Example: 1920x1080
     * gives 1792x1008. For 1280x720 the first step gives 1152x648, where 648 is not aligned, and
     * later steps reach 1024x576. Where no aligned size keeps the ratio, each side is rounded down.
     */
    private static int[] getOutputSize(int width, int height) {
        // Height over width as a reduced fraction: 1080/1920 gives {9, 16}. Width then moves by
        // the denominator and height by the numerator, so the ratio stays exact.
        int[] fracSize = convertDecimalToFraction((float) height/width);
        int[] newSize = new int[]{-1, -1};

        // shrink along the aspect ratio until both sides are multiples of 16
        int minus = -8;
        // newSize starts at -1, which is not a multiple of 16, so the body runs at least once.
        // Each pass moves one step further below the input.
        while (newSize[0]%16 != 0 || newSize[1]%16 != 0) {
            newSize[0] = width + minus*fracSize[1];
            newSize[1] = height + minus*fracSize[0];
            minus -= 1;
            // A ratio that can't shrink in steps hits this branch: 1000x563 reduces to 563/1000,
            // so the first step already goes below 16 and the result is 992x560.
            if (newSize[0] < 16 || newSize[1] < 16) {
                newSize[0] = width / 16 * 16;
                newSize[1] = height / 16 * 16;
                break;
            }
        }

        return newSize;
    }

    /**
     * Finds numerator and denominator by continued-fraction expansion, stopping once h1/k1 is
     * within a relative 1e-6 of x. For 0.5625 the terms 0, 1, 1, 3, 2 give 0/1, 1/1, 1/2, 4/7 and
     * then 9/16, which is exact. Negative input returns null.
     */
    private static int[] convertDecimalToFraction(double x){
        if (x < 0){
            return null;
        }
        double tolerance = 1.0E-6;
        double h1=1; double h2=0;
        double k1=0; double k2=1;
        double b = x;
        do {
            double a = Math.floor(b);
            double aux = h1; h1 = a*h1+h2; h2 = aux;
            aux = k1; k1 = a*k1+k2; k2 = aux;
            b = 1/(b-a);
        } while (Math.abs(x-h1/k1) > x*tolerance);

        return new int[]{(int)h1, (int)k1};
    }

    /**
     * Returns a still frame of the video, which may be null. With getVideoSize false only the
     * platform MINI_KIND thumbnail is tried.
     */
    public static Bitmap createVideoPreview(String path, boolean getVideoSize, int outWidth, int outHeight) {

        Bitmap bitmap = null;
        // Held until return, so extraction never overlaps compressVideo or other holders of the
        // lock.
        Locks.mediaCodecLock.lock();
	    try {
            if (getVideoSize) {
                FileDescriptor inFileDescriptor = null;
                FileInputStream instream = null;
                MediaMetadataRetriever retriever = null;

                String widthString = "", heightString = "", rotationString = "";
                try {
                    File file = new File(path);
                    instream = new FileInputStream(file);
                    // The retriever reads through this descriptor, so the stream stays open until
                    // extraction ends and is closed in finally.
                    inFileDescriptor = instream.getFD();
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(inFileDescriptor);
                    widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // A negative time lets the retriever pick any frame it treats as
                    // representative.
                    bitmap = retriever.getFrameAtTime(-1);
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // The success-path release was skipped, so the retriever is released here.
                    if (retriever != null) try { retriever.release(); } catch (IOException ignored) { }
                } finally {
                    if (instream != null) try { instream.close(); } catch (IOException ignored) { }
                }

                // fall back to the frame grabber when the retriever gives no frame
                if (bitmap == null) {
                    // The frame grabber is tried only when width, height and rotation were all
                    // read.
                    if (widthString != null && !widthString.isEmpty() && heightString != null && !heightString.isEmpty() && rotationString != null && !rotationString.isEmpty()) {
                        FrameGrabber frameGrabber = null;
                        try {
                            frameGrabber = new FrameGrabber();
                            frameGrabber.setDataSource(path);

                            int width = Integer.parseInt(widthString);
                            int height = Integer.parseInt(heightString);
                            int rotation = Integer.parseInt(rotationString);

                            // Any rotation other than 0 or 180 swaps the target width and height.
                            if (rotation == 0 || rotation == 180) {
                                frameGrabber.setTargetSize(width, height);
                            } else {
                                frameGrabber.setTargetSize(height, width);
                            }

                            frameGrabber.init();
                            bitmap = frameGrabber.getFrameAtTime(-1);
                        } catch (Exception ignored) {
                            // Any grabber failure, including a non-numeric value, falls back to
                            // the platform thumbnail.
                            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        } finally {
                            if (frameGrabber != null) try { frameGrabber.release(); } catch (Exception ignored) { }
                        }
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                }
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }

            // -1 or 0 in either dimension returns the frame at its own size.
            if (outWidth == -1 || outHeight == -1) {
                return bitmap;
            } else if (outWidth != 0 && outHeight != 0) {
                Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(bitmap, outWidth, outHeight);
                // Only when extractThumbnail makes a new bitmap is the original recycled, so one
                // live bitmap is returned.
                if (bitmap != extractThumbnail) {
                    bitmap.recycle();
                    bitmap = extractThumbnail;
                }
            }
            return bitmap;
        } finally {
            Locks.mediaCodecLock.unlock();
        }
    }

    /**
     * Snaps minSize to the closest VideoSize value, then looks up its bitrate: 720 gives 2567000.
     * Values with no case get the 1080p rate.
     */
    public static int getBitrate(int minSize) {
        int targetBitrate;
        if (!VideoSize.contains(minSize)) {
            minSize = VideoSize.getClosest(minSize);
        }
        switch (minSize) {
            case 144:
                targetBitrate = PARAM_VIDEO_BITRATE_144P;
                break;
            case 240:
                targetBitrate = PARAM_VIDEO_BITRATE_240P;
                break;
            case 360:
                targetBitrate = PARAM_VIDEO_BITRATE_360P;
                break;
            case 480:
                targetBitrate = PARAM_VIDEO_BITRATE_480P;
                break;
            case 720:
                targetBitrate = PARAM_VIDEO_BITRATE_720P;
                break;
            case 1080:
                targetBitrate = PARAM_VIDEO_BITRATE_1080P;
                break;
            case 1440:
                targetBitrate = PARAM_VIDEO_BITRATE_2K;
                break;
            case 2160:
                targetBitrate = PARAM_VIDEO_BITRATE_4K;
                break;
            case 4320:
                targetBitrate = PARAM_VIDEO_BITRATE_8K;
                break;
            default:
                targetBitrate = PARAM_VIDEO_BITRATE_1080P;
        }
        return targetBitrate;
    }

    /**
     * Only exact 720, 1080, 1440 and 2160 use the high table; other sizes go through getBitrate,
     * which snaps them. Above 1 fps the base is scaled by f*(1-f/27.14): 720 at 10 fps gives
     * 5242880*10*0.6315, about 33.1 million.
     */
    public static int getBitrateForFrameRate(int minSize, float frameRate) {
        int targetBitrate;
        switch (minSize) {
            case 720:
                targetBitrate = PARAM_VIDEO_HIGH_BITRATE_720P;
                break;
            case 1080:
                targetBitrate = PARAM_VIDEO_HIGH_BITRATE_1080P;
                break;
            case 1440:
                targetBitrate = PARAM_VIDEO_HIGH_BITRATE_2K;
                break;
            case 2160:
                targetBitrate = PARAM_VIDEO_HIGH_BITRATE_4K;
                break;
            default:
                targetBitrate = getBitrate(minSize);
        }
        if (frameRate > 1) {
            targetBitrate = (int)(targetBitrate*frameRate*(1 - frameRate/27.14f));
        }
        return targetBitrate;
    }

    /**
     * A new array of {width, height} pairs on each call, largest first.
     */
    public static int[][] getVideoSizes() {
        return new int[][]{{4096, 2048}, {2560, 1440}, {1920, 1080}, {1280, 720}};
    }
}
