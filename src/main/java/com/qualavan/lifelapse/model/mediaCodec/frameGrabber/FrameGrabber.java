package com.qualavan.lifelapse.model.mediaCodec.frameGrabber;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Decodes single frames of a video file, scaled to the target size. A negative time gives the
 * frame the retriever finds representative; null when no frame decodes.
 */
public class FrameGrabber {

    private String path;
    private int targetWidth;
    private int targetHeight;
    private MediaMetadataRetriever retriever;

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void init() {
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
    }

    public Bitmap getFrameAtTime(long timeUs) {
        Bitmap frame = timeUs < 0 ? retriever.getFrameAtTime(timeUs)
                : retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null || targetWidth <= 0 || targetHeight <= 0
                || (frame.getWidth() == targetWidth && frame.getHeight() == targetHeight)) {
            return frame;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true);
        frame.recycle();
        return scaled;
    }

    public void release() {
        if (retriever == null) return;
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        retriever = null;
    }
}
