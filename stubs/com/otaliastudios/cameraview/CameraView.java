// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, with the app's fork members): a camera that
// sees the files of the folder named by the system property camera.frames.dir (when absent or empty, the
// environment variable CAMERA_FRAMES_DIR). Pictures are its images in name order, cycling (JPEG as is,
// others re-encoded); clips are its .mp4 files the same way. Without a folder or a matching file a picture
// is a plain grey JPEG frame of the preview's size and a clip is an empty file. AE/AWB locks are supported
// when the system property camera.locks.supported is true. Only the members this app calls.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class CameraView extends FrameLayout {
    private static final String FRAMES_DIR_PROPERTY = "camera.frames.dir";
    private static final String FRAMES_DIR_ENV = "CAMERA_FRAMES_DIR";
    private static final String LOCKS_SUPPORTED_PROPERTY = "camera.locks.supported";

    private static final String TAG = "CameraView";
    private static final String[] PICTURE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4"};
    private static final float EXPOSURE_MIN = -2f;
    private static final float EXPOSURE_MAX = 2f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean started;
    private CameraOptions cameraOptions;
    private Size pictureSize;
    private File videoFile;
    private int pictureIndex;
    private int videoIndex;

    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private Grid grid = Grid.OFF;
    private WhiteBalance whiteBalance = WhiteBalance.AUTO;
    private boolean autoExposureLock;
    private boolean autoWhiteBalanceLock;
    private SessionType sessionType = SessionType.PICTURE;
    private int jpegQuality = 100;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        open();
    }

    public void stop() {
        if (videoFile != null) stopCapturingVideo();
        started = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    public CameraOptions getCameraOptions() {
        return cameraOptions;
    }

    public Size getPictureSize() {
        return pictureSize;
    }

    public void startAutoFocus(float x, float y) {
        // The folder's frames are always in focus.
    }

    public void capturePicture() {
        if (!started || videoFile != null) return;
        final byte[] jpeg = nextPicture();
        dispatch(listener -> listener.onPictureTaken(jpeg));
    }

    public void startCapturingVideo(File file) {
        if (sessionType != SessionType.VIDEO) {
            throw new IllegalStateException("Can't record video while session type is picture");
        }
        if (!started || videoFile != null) return;
        videoFile = file;
        dispatch(CameraListener::onStartRecordVideo);
    }

    public void stopCapturingVideo() {
        if (videoFile == null) return;
        final File file = videoFile;
        videoFile = null;
        writeNextClip(file);
        dispatch(listener -> {
            listener.onStopRecordVideo();
            listener.onVideoTaken(file);
        });
    }

    public void applyPreviousSettingValue() {
        // Settings are held here across stop() and start(), so nothing was lost to re-apply.
    }

    public void setProjectOrientation(int degrees) {
        // The folder's pictures are delivered as they are stored, whatever the project's orientation.
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        if (this.facing == facing) return;
        this.facing = facing;
        if (started) open();
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Grid getGrid() {
        return grid;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    public WhiteBalance getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(WhiteBalance whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void setExposureCorrection(float value) {
        // The folder's pictures are delivered as they are stored, whatever the exposure asked.
    }

    public boolean isAutoExposureLockSupported() {
        return cameraOptions != null && Boolean.getBoolean(LOCKS_SUPPORTED_PROPERTY);
    }

    public boolean isAutoWhiteBalanceLockSupported() {
        return cameraOptions != null && Boolean.getBoolean(LOCKS_SUPPORTED_PROPERTY);
    }

    public boolean isAutoExposureLock() {
        return autoExposureLock;
    }

    public boolean isAutoWhiteBalanceLock() {
        return autoWhiteBalanceLock;
    }

    public void changeAutoExposureLock() {
        if (isAutoExposureLockSupported()) autoExposureLock = !autoExposureLock;
    }

    public void changeAutoWhiteBalanceLock() {
        if (isAutoWhiteBalanceLockSupported()) autoWhiteBalanceLock = !autoWhiteBalanceLock;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        // Clips are the folder's files as they are, whatever the quality asked.
    }

    public void setAudio(Audio audio) {
        // Clips are the folder's files as they are, with or without their sound.
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    private void open() {
        cameraOptions = new CameraOptions(
                Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
                        new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)))),
                EXPOSURE_MIN, EXPOSURE_MAX);
        pictureSize = firstPictureSize();
        final CameraOptions options = cameraOptions;
        dispatch(listener -> listener.onCameraOpened(options));
    }

    private void dispatch(final Consumer<CameraListener> event) {
        mainHandler.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) event.accept(listener);
        });
    }

    private Size firstPictureSize() {
        List<File> pictures = framesFiles(PICTURE_EXTENSIONS);
        if (!pictures.isEmpty()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pictures.get(0).getPath(), bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) return new Size(bounds.outWidth, bounds.outHeight);
        }
        if (getWidth() > 0 && getHeight() > 0) return new Size(getWidth(), getHeight());
        return new Size(640, 480);
    }

    private byte[] nextPicture() {
        List<File> pictures = framesFiles(PICTURE_EXTENSIONS);
        if (!pictures.isEmpty()) {
            File file = pictures.get(pictureIndex++ % pictures.size());
            String name = file.getName().toLowerCase(Locale.ROOT);
            try {
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return Files.readAllBytes(file.toPath());
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) return toJpeg(bitmap);
                Log.w(TAG, "Can't decode " + file);
            } catch (IOException e) {
                Log.w(TAG, "Can't read " + file, e);
            }
        }
        int width = getWidth() > 0 && getHeight() > 0 ? getWidth() : pictureSize.getWidth();
        int height = getWidth() > 0 && getHeight() > 0 ? getHeight() : pictureSize.getHeight();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return toJpeg(frame);
    }

    private byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private void writeNextClip(File target) {
        List<File> clips = framesFiles(VIDEO_EXTENSIONS);
        try (OutputStream out = new FileOutputStream(target)) {
            if (!clips.isEmpty()) Files.copy(clips.get(videoIndex++ % clips.size()).toPath(), out);
        } catch (IOException e) {
            Log.w(TAG, "Can't write the clip " + target, e);
        }
    }

    private static List<File> framesFiles(String[] extensions) {
        String dir = System.getProperty(FRAMES_DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) dir = System.getenv(FRAMES_DIR_ENV);
        List<File> result = new ArrayList<>();
        File[] files = dir == null || dir.isEmpty() ? null : new File(dir).listFiles();
        if (files == null) return result;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!file.isFile()) continue;
            for (String extension : extensions) {
                if (name.endsWith(extension)) {
                    result.add(file);
                    break;
                }
            }
        }
        Collections.sort(result, (a, b) -> a.getName().compareTo(b.getName()));
        return result;
    }
}
