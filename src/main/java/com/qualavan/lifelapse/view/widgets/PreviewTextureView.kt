/*
 * A TextureView hands all drawing to a private RenderThread, which owns a HandlerThread and an EGL
 * context bound to the view's SurfaceTexture. The UI thread only writes the volatile renderer,
 * callback and paused fields and posts draw requests, while EGL setup, drawing, frame capture and
 * teardown all run on the render thread in posted order. The thread exists from
 * onSurfaceTextureAvailable until the surface is destroyed or stopThread runs, so setRenderer or
 * setPaused before then only store state, and the first render request after creation draws it.
 * Each draw lets the renderer draw into its target, may read the frame back once for a callback,
 * and then swaps buffers.
 */
package com.qualavan.lifelapse.view.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.TextureView
import com.qualavan.lifelapse.model.mediaCodec.GlQuad
import com.qualavan.lifelapse.model.mediaCodec.PreviewTextureRender

/**
 * A TextureView drawn by a PreviewTextureRender on its own render thread with an EGL context; the
 * thread starts when the view's surface is available.
 */
class PreviewTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), TextureView.SurfaceTextureListener {

    interface OnPreviewCompleted {
        fun previewIsReady(bitmap: Bitmap, index: Int)
    }

    /**
     * The volatile fields are written on the UI thread and read by the render thread's draw.
     */
    @Volatile
    private var renderer: PreviewTextureRender? = null
    @Volatile
    private var callback: OnPreviewCompleted? = null
    private var index = -1
    /**
     * Starts paused, so nothing is drawn until setPaused(false).
     */
    @Volatile
    private var paused = true
    private var thread: RenderThread? = null

    init {
        surfaceTextureListener = this
        // A non-opaque view lets transparent parts of the frame show what lies behind it.
        isOpaque = false
    }

    fun setRenderer(renderer: PreviewTextureRender) {
        this.renderer = renderer
        thread?.requestRender()
    }

    fun setUpdateRenderer() {
        thread?.requestRender()
    }

    /**
     * Resuming asks for a frame at once; pausing only makes later draws return early.
     */
    fun setPaused(paused: Boolean) {
        this.paused = paused
        if (!paused) thread?.requestRender()
    }

    /**
     * listener gets one capture of the next drawn frame.
     */
    fun setCallback(listener: OnPreviewCompleted, index: Int) {
        callback = listener
        this.index = index
    }

    fun stopThread() {
        thread?.quit()
        thread = null
    }

    /**
     * After this, draws return early until a new renderer is set.
     */
    fun clearData() {
        renderer = null
        callback = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        thread = RenderThread(surface, width, height).also { it.requestRender() }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        thread?.resize(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        stopThread()
        // Returning true leaves releasing the SurfaceTexture to the TextureView.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private inner class RenderThread(private val texture: SurfaceTexture, private var width: Int, private var height: Int) {
        private val handlerThread = HandlerThread("PreviewTextureView").apply { start() }
        private val handler = Handler(handlerThread.looper)
        private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
        private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
        private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
        private val target = PreviewTextureRender.Target()

        init {
            // Posted first, so EGL is set up before any draw queued later on the same looper.
            handler.post { initEgl() }
        }

        /**
         * Removing the pending draw first collapses a burst of requests into one draw.
         */
        fun requestRender() {
            handler.removeCallbacks(draw)
            handler.post(draw)
        }

        fun resize(width: Int, height: Int) {
            // The new size is stored on the render thread, and the draw queued after it sees that
            // size.
            handler.post {
                this.width = width
                this.height = height
            }
            requestRender()
        }

        /**
         * Any pending draw is dropped, and EGL teardown runs on the thread that made the context
         * before the looper quits.
         */
        fun quit() {
            handler.removeCallbacks(draw)
            handler.post {
                if (display != EGL14.EGL_NO_DISPLAY) {
                    target.release()
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                    EGL14.eglDestroySurface(display, eglSurface)
                    EGL14.eglDestroyContext(display, eglContext)
                    EGL14.eglTerminate(display)
                    display = EGL14.EGL_NO_DISPLAY
                }
                handlerThread.quit()
            }
        }

        private fun initEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            // On failure display stays EGL_NO_DISPLAY, so every later draw returns early and quit
            // skips teardown.
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                display = EGL14.EGL_NO_DISPLAY
                return
            }
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // Asks for one RGBA 8888 ES 2.0 config; configs[0] is used for both the context and
            // the window surface.
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0)
            eglContext = EGL14.eglCreateContext(
                display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
            )
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], texture, intArrayOf(EGL14.EGL_NONE), 0)
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)
        }

        private val draw = Runnable {
            val render = renderer
            if (display == EGL14.EGL_NO_DISPLAY || paused || render == null) return@Runnable
            // When the renderer reports nothing drawn, there is no capture and no swap.
            if (!render.draw(target, width, height)) return@Runnable
            val listener = callback
            if (listener != null) {
                // Cleared before delivery, so a callback gets exactly one frame; the read happens
                // before eglSwapBuffers, while the frame is still in the back buffer.
                callback = null
                listener.previewIsReady(flip(GlQuad.readBitmap(width, height)), index)
            }
            EGL14.eglSwapBuffers(display, eglSurface)
        }

        /**
         * Mirrors the bitmap top to bottom by scaling y by -1 into a new bitmap.
         */
        private fun flip(bitmap: Bitmap): Bitmap {
            val matrix = android.graphics.Matrix().apply { setScale(1f, -1f) }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        }
    }
}
