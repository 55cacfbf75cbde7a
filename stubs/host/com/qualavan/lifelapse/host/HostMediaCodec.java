// Stand-in for the device's media codecs and, for an encoder's input surface, its GPU (android.media.MediaCodec,
// android.opengl.EGL14 and EGLExt), registered for every run (the start and the tests) in
// src/test/resources/robolectric.properties. Every codec is Robolectric's pass-through, with buffers large enough for
// the samples, so sound passes through as the AAC it came in as; an AAC encoder's output format carries the
// configuration of the AAC that its decoder was given. A decoder with an output Surface makes that SurfaceTexture's
// frame available, as a phone does, when a buffer is released with render true: the SurfaceTexture is found by the
// name that a Surface made on it takes, in either graphics mode (legacy or native). An encoder's input surface gives
// one encoded frame for each frame swapped onto it at the time stamped on it; GLES draws nothing here, so that frame is
// a plain grey frame of the configured size, encoded once by Debian's ffmpeg. Only the members that the app calls.
package com.qualavan.lifelapse.host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(MediaCodec.class)
public class HostMediaCodec extends ShadowMediaCodec {
    private static final int BUFFER_SIZE = 2 << 20;
    /** The encoded grey frame of each size: SPS, PPS and the picture, each behind its start code. */
    private static final Map<String, byte[][]> frames = new ConcurrentHashMap<>();
    private static final Map<Surface, HostMediaCodec> inputSurfaces = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<EGLSurface, HostMediaCodec> windows = Collections.synchronizedMap(new IdentityHashMap<>());
    /** Each SurfaceTexture's reference for its frame events, by the name that a Surface made on it takes (its toString). */
    private static final Map<String, WeakReference<SurfaceTexture>> textures = new ConcurrentHashMap<>();
    /** The AAC that the last AAC decoder was given, and so what an AAC encoder hands on. */
    private static volatile MediaFormat passingAac;

    @RealObject private MediaCodec codec;
    private boolean aacEncoder;
    private WeakReference<SurfaceTexture> texture;
    private byte[][] frame;
    private long frameTimeNs;

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        CodecConfig passOn = new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in));
        addEncoder(name, passOn);
        addDecoder(name, passOn);
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        texture = surface == null ? null : textures.get((String) ReflectionHelpers.getField(surface, "mName"));
        String mime = format.getString(MediaFormat.KEY_MIME);
        boolean encoder = (flags & MediaCodec.CONFIGURE_FLAG_ENCODE) != 0;
        aacEncoder = encoder && MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime);
        if (!encoder && MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) passingAac = format;
        if (encoder && MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            frame = frames.computeIfAbsent(format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT), HostMediaCodec::greyFrame);
        }
        reflector(CodecReflector.class, codec).configure(format, surface, crypto, flags);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface input = new Surface();
        inputSurfaces.put(input, this);
        return input;
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render && texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative", ClassParameter.from(WeakReference.class, texture));
        }
    }

    @Implementation
    @Override
    protected MediaFormat getOutputFormat() {
        MediaFormat output = super.getOutputFormat();
        if (frame != null) {
            output.setByteBuffer("csd-0", ByteBuffer.wrap(frame[0]));
            output.setByteBuffer("csd-1", ByteBuffer.wrap(frame[1]));
        } else if (aacEncoder && passingAac != null) {
            output.setByteBuffer("csd-0", passingAac.getByteBuffer("csd-0"));
            output.setInteger(MediaFormat.KEY_SAMPLE_RATE, passingAac.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            output.setInteger(MediaFormat.KEY_CHANNEL_COUNT, passingAac.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        }
        return output;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(new byte[0], 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Waits, as a swap does on a phone, for an input buffer of the encoder, and queues the bytes into it. */
    private void queue(byte[] bytes, long timeUs, int flags) {
        int index = codec.dequeueInputBuffer(-1);
        codec.getInputBuffer(index).put(bytes);
        codec.queueInputBuffer(index, 0, bytes.length, timeUs, flags);
    }

    private static byte[][] greyFrame(String size) {
        byte[] stream = HostMediaMetadataRetriever.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=gray:s=" + size,
                "-frames:v", "1", "-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p", "-f", "h264", "-");
        byte[][] parts = {null, null, null};
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        for (byte[] unit : HostMediaMuxer.units(stream)) {
            byte[] coded = HostMediaMuxer.withStartCode(unit);
            int type = unit[0] & 0x1f;
            if (type == 7 || type == 8) parts[type - 7] = coded;
            else picture.write(coded, 0, coded.length);
        }
        parts[2] = picture.toByteArray();
        if (parts[0] == null || parts[1] == null) throw new IllegalStateException("ffmpeg made no H.264 frame of " + size);
        return parts;
    }

    @ForType(MediaCodec.class)
    interface CodecReflector {
        @Direct
        void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);
    }

    /** A SurfaceTexture keeps, as it is made, the reference that its frame events take. */
    @Implements(SurfaceTexture.class)
    public static class Texture {
        @RealObject private SurfaceTexture texture;

        @Implementation
        protected void nativeInit(boolean detached, int name, boolean singleBuffer, WeakReference<SurfaceTexture> self) {
            textures.put(texture.toString(), self);
        }
    }

    /** EGL on an encoder's input surface: each swap gives the encoder a frame at the time stamped on the surface. */
    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            EGLSurface created = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            HostMediaCodec encoder = inputSurfaces.get(window);
            if (encoder != null) windows.put(created, encoder);
            return created;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            HostMediaCodec encoder = windows.get(surface);
            if (encoder != null) encoder.queue(encoder.frame[2], encoder.frameTimeNs / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            return ShadowEGL14.eglSwapBuffers(display, surface);
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return windows.remove(surface) != null;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            HostMediaCodec encoder = windows.get(surface);
            if (encoder != null) encoder.frameTimeNs = timeNs;
            return encoder != null;
        }
    }
}
