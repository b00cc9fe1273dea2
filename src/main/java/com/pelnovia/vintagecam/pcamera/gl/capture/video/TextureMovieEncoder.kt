/*
 * Records OpenGL-rendered camera frames, together with audio, into a video file on a dedicated
 * encoder thread that owns its own Looper. Public methods may be called from any thread. Each
 * packs its arguments into a Message and posts it to EncoderHandler, which dispatches to a private
 * handle method on the encoder thread, so EGL, surface and program state is touched only there.
 * startRecording spawns the thread and blocks on mReadyFence until run() has published the
 * handler, then queues a start that builds the muxer, encoders, a shared EGL context and the
 * FullFrameRect that draws each frame. stopRecording queues a stop, which finalizes the muxer and
 * releases GL objects, and then a quit that ends the looper and resets the shared flags.
 */
package com.pelnovia.vintagecam.pcamera.gl.capture.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.EglCore
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.FullFrameRect
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.Point2dProgram
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.Texture2dProgram
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.WaterMarkProgram
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.WindowSurface
import com.pelnovia.vintagecam.pcamera.gl.entities.StickerPosition

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

class TextureMovieEncoder(private val context: Context) : Runnable {
    /**
     * Lock and condition object guarding mReady, mRunning and the publication of mHandler; run()
     * notifies it once the handler exists so startRecording can stop waiting.
     */
    private val mReadyFence = Object()
    private var muxerWrapper: MediaMuxerWrapper? = null

    private var mediaVideoEncoder: MediaVideoEncoder? = null
    private var mediaAudioEncoder: MediaAudioEncoder? = null
    /**
     * The encoders require a listener, but these callbacks are empty, so encoder prepare and stop
     * events change nothing in this class.
     */
    private val mediaEncoderListener = object : MediaEncoder.MediaEncoderListener{
        override fun onStopped(encoder: MediaEncoder) {
        }

        override fun onPrepared(encoder: MediaEncoder) {
        }

        override fun onMuxerStopped() {
        }
    }
    /**
     * Volatile because it is assigned and cleared on the encoder thread but read by callers
     * outside the lock.
     */
    @Volatile
    private var mHandler: EncoderHandler? = null
    /**
     * mReady is true only while the encoder thread's looper is running with a handler in place;
     * mRunning is true from startRecording until that thread exits.
     */
    private var mReady = false
    private var mRunning = false
    val isRecording: Boolean
        get() {
            synchronized(mReadyFence) {
                return mRunning
            }
        }

    /**
     * Parameters for one recording, carried as the start message's obj; mEglContext is the
     * caller's context that the encoder's own EGL context shares with.
     */
    class EncoderConfig(internal val mOutputFile: File, internal val mWidth: Int, internal val mHeight: Int,
                        internal val mBitRate: Int, internal val mEglContext: EGLContext) {

        override fun toString(): String {
            return "EncoderConfig: " + mWidth + "x" + mHeight + " @" + mBitRate +
                    " to '" + mOutputFile.toString() + "' ctxt=" + mEglContext
        }
    }

    /**
     * A call while mRunning is already true logs a warning and returns without queuing another
     * start. resFilter and styleIndex travel in arg1 and arg2.
     */
    fun startRecording(config: EncoderConfig, resFilter: Int, styleIndex: Int) {
        Log.d(TAG, "Encoder: startRecording()")
        synchronized(mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running")
                return
            }
            mRunning = true
            // The thread runs this.run(); wait() releases mReadyFence so run() can take it, and
            // the loop rechecks mReady after spurious wakeups or interrupts.
            Thread(this, "TextureMovieEncoder").start()
            while (!mReady) {
                try {
                    mReadyFence.wait()
                } catch (ie: InterruptedException) {
                    // ignore
                }

            }
        }

        // Sent after leaving the lock; mHandler is set here because run() assigns it before
        // setting mReady.
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_START_RECORDING, resFilter, styleIndex, config))
    }

    /**
     * Must be called while recording, because with no encoder thread mHandler is null and !!
     * throws. Stop is queued before quit, so frames already queued are drawn before the muxer
     * stops and GL is released.
     */
    fun stopRecording() {
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_STOP_RECORDING))
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_QUIT))
    }

    /**
     * The encoder rebuilds its own EGL context so that it shares with the new one, and reapplies
     * the given filter and style.
     */
    fun updateSharedContext(sharedContext: EGLContext, resFilter: Int, styleIndex: Int) {
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, resFilter, styleIndex, sharedContext))
    }

    /**
     * Only arg1 is read; the style kept from the last update is combined with the new filter.
     */
    fun updateFilter(resFilter: Int) {
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_UPDATE_FILTER, resFilter, 0, null))
    }

    fun updateStyle(styleIndex: Int) {
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_UPDATE_STYLE, styleIndex, 0, null))
    }

    fun updateSticker(stickerPath: String) {
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_UPDATE_STICKER_PATH, 0, 0, stickerPath))
    }

    /**
     * Uses ?. so the call is silently dropped when no encoder thread exists.
     */
    fun clearSticker(stickerCount: Int) {
        mHandler?.let { it.sendMessage(it.obtainMessage(MSG_CLEAR_STICKER, stickerCount, 0, null)) }
    }

    fun updateStickerPosition(stickerPosition: StickerPosition) {
        mHandler!!.sendMessage(mHandler!!.obtainMessage(MSG_UPDATE_STICKER_POS, 0, 0, stickerPosition))
    }

    /**
     * Tells the video recorder that a new frame is available.  (Call from non-encoder thread.)
     *
     * This function sends a message and returns immediately.
     */
    fun frameAvailable(st: SurfaceTexture) {
        // Frames that arrive before the encoder thread is ready are dropped rather than queued.
        synchronized(mReadyFence) {
            if (!mReady) {
                return
            }
        }
        // A fresh array is needed for each frame because the message keeps this reference until
        // the encoder thread draws it.
        val transform = FloatArray(16)
        st.getTransformMatrix(transform)
        // Post-multiplying maps a texture coordinate (s,t) to (1-t,s) before the SurfaceTexture
        // transform applies, a quarter turn inside the unit square: (0,0)→(1,0), (1,0)→(1,1),
        // (0,1)→(0,0).
        Matrix.rotateM(transform, 0, 90f, 0f, 0f, 1f)
        Matrix.translateM(transform, 0, 0f, -1f, 0f)
        val timestamp = st.timestamp
        if (timestamp == 0L) {
            // Frames with a zero timestamp are skipped.
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero")
            return
        }

        // Message args hold only ints, so the 64-bit nanosecond timestamp is split into its high
        // and low 32 bits. For example, 0x1_00000005 is sent as arg1 = 1 and arg2 = 5.
        // The handler is read once: the encoder thread clears it when it exits after a stop, and a
        // frame that arrives then is dropped.
        mHandler?.let { it.sendMessage(it.obtainMessage(MSG_FRAME_AVAILABLE,
                (timestamp shr 32).toInt(), timestamp.toInt(), transform)) }
    }

    /**
     * Tells the video recorder what texture name to use.  (Call from non-encoder thread.)
     */
    fun setTextureId(id: Int) {
        // The id is used by every later draw until it is changed.
        synchronized(mReadyFence) {
            if (!mReady) {
                return
            }
        }
        mHandler?.let { it.sendMessage(it.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null)) }
    }

    fun setProgressTimeVideo(progressTime: Float) {
        synchronized(mReadyFence) {
            if (!mReady) {
                return
            }
        }
        // The Float is boxed into obj because message args hold only ints.
        mHandler?.let { it.sendMessage(it.obtainMessage(MSG_SET_PROGRESS_TIME_VIDEO, 0, 0, progressTime)) }
    }

    /**
     * Looper.prepare() must come before the Handler is created, because the no-arg Handler
     * constructor binds to the current thread's looper. loop() blocks until MSG_QUIT.
     */
    override fun run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare()
        synchronized(mReadyFence) {
            mHandler = EncoderHandler(this)
            mReady = true
            mReadyFence.notify()
        }
        Looper.loop()

        Log.d(TAG, "Encoder thread exiting")
        // Resets the flags so a later startRecording can start a new thread. A null handler makes
        // the ?. senders drop their messages.
        synchronized(mReadyFence) {
            mReady = false
            mRunning = false
            mHandler = null
            Log.e(TAG,"Null")

        }
    }

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    private class EncoderHandler(encoder: TextureMovieEncoder) : Handler() {
        private val mWeakEncoder: WeakReference<TextureMovieEncoder>

        init {
            mWeakEncoder = WeakReference(encoder)
        }

        override fun handleMessage(inputMessage: Message) {
            val what = inputMessage.what
            val obj = inputMessage.obj

            val encoder = mWeakEncoder.get()
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null")
                return
            }

            when (what) {
                MSG_START_RECORDING -> encoder.handleStartRecording(obj as EncoderConfig, inputMessage.arg1, inputMessage.arg2)
                MSG_STOP_RECORDING -> encoder.handleStopRecording()
                MSG_FRAME_AVAILABLE -> {
                    // The low word is masked to stop sign extension: arg2 = -1 (0xFFFFFFFF) stays
                    // 0xFFFFFFFF, so arg1 = 1 rebuilds 0x1_FFFFFFFF rather than -1.
                    val timestamp = inputMessage.arg1.toLong() shl 32 or (inputMessage.arg2.toLong() and 0xffffffffL)
                    encoder.handleFrameAvailable(obj as FloatArray, timestamp)
                }
                MSG_SET_TEXTURE_ID -> encoder.handleSetTexture(inputMessage.arg1)
                MSG_SET_PROGRESS_TIME_VIDEO -> encoder.handleSetProgressTime(obj as Float)
                MSG_UPDATE_SHARED_CONTEXT -> encoder.handleUpdateSharedContext(inputMessage.obj as EGLContext, inputMessage.arg1, inputMessage.arg2)
                MSG_UPDATE_FILTER -> encoder.handleUpdateFilter(inputMessage.arg1)
                MSG_UPDATE_STYLE -> encoder.handleUpdateStyle(inputMessage.arg1)
                MSG_UPDATE_STICKER_PATH -> encoder.handleUpdateStickerPath(obj as String)
                MSG_UPDATE_STICKER_POS -> encoder.handleUpdateStickerPosition(obj as StickerPosition)
                MSG_CLEAR_STICKER -> encoder.handleClearSticker(inputMessage.arg1)
                // quit() discards any messages still queued and lets run() continue to its
                // cleanup.
                MSG_QUIT -> Looper.myLooper()!!.quit()
                else -> throw RuntimeException("Unhandled msg what=$what")
            }
        }
    }

    /**
     * The filter and the style both build one Texture2dProgram from the current pair, so each is
     * stored to keep it when the other changes. These handlers require mFullScreen, which exists
     * only after a start.
     */
    private fun handleUpdateStyle(styleIndex: Int) {
        this.styleIndex = styleIndex
        mFullScreen!!.changeProgram(Texture2dProgram(context, resFilter, styleIndex))
    }

    private fun handleClearSticker(stickerCount: Int) {
        mFullScreen!!.clearSticker(stickerCount)
    }

    private fun handleUpdateFilter(resFilter: Int) {
        this.resFilter = resFilter
        mFullScreen!!.changeProgram(Texture2dProgram(context, resFilter, styleIndex))
    }

    private fun handleUpdateStickerPath(stickerPath: String) {
        // Each path gets a newly built sticker program.
        mFullScreen!!.changeSticker(Point2dProgram(context, stickerPath))
    }

    private fun handleUpdateStickerPosition(stickerPosition: StickerPosition) {
        mFullScreen!!.changeStickerPosition(stickerPosition)
    }

    private fun handleStartRecording(config: EncoderConfig, resFilter: Int, styleIndex: Int) {
        Log.d(TAG, "handleStartRecording $config")
        // The stored filter and style become the baseline that later updates combine with.
        mFrameNum = 0

        this.resFilter = resFilter
        this.styleIndex = styleIndex
        prepareEncoder(config.mEglContext, config.mWidth, config.mHeight, config.mBitRate,
                config.mOutputFile, resFilter, styleIndex)
    }

    /**
     * Handles notification of an available frame.
     *
     *
     * The texture is rendered onto the encoder's input surface.
     *
     *
     * @param transform The texture transform, from SurfaceTexture.
     * @param timestampNanos The frame's timestamp, from SurfaceTexture.
     */
    private fun handleFrameAvailable(transform: FloatArray, timestampNanos: Long) {
        // Draws using the latest texture id and progress time received, with the transform carried
        // in this frame's message.
        mFullScreen!!.drawFrame(textureId, progressTimeVideo, transform)

        // The presentation time must be set before the swap so the encoder stamps the frame.
        // frameAvailableSoon then signals the video encoder that input is pending.
        mInputWindowSurface!!.setPresentationTime(timestampNanos)
        mInputWindowSurface!!.swapBuffers()
        mediaVideoEncoder!!.frameAvailableSoon()

    }

    /**
     * Handles a request to stop encoding.
     */
    private fun handleStopRecording() {
        Log.d(TAG, "handleStopRecording")
        // The muxer is stopped before GL teardown.
        muxerWrapper!!.stopRecording()
        releaseEncoder()
    }

    private fun handleSetTexture(id: Int) {
        textureId = id
    }

    private fun handleSetTextureLight(id: Int) {
        textureLightId = id
    }

    private fun handleSetTextureLayer(id: Int) {
        textureLayerId = id
    }

    private fun handleSetProgressTime(progressTime: Float) {
        progressTimeVideo = progressTime
    }

    /**
     * Tears down the EGL surface and context we've been using to feed the MediaCodec input
     * surface, and replaces it with a new one that shares with the new context.
     */
    private fun handleUpdateSharedContext(newSharedContext: EGLContext, resFilter: Int, styleIndex: Int) {
        Log.d(TAG, "handleUpdatedSharedContext $newSharedContext")

        // Release the EGLSurface and EGLContext.
        mInputWindowSurface!!.releaseEglSurface()
        mFullScreen!!.release(false)
        mEglCore!!.release()

        // Create a new EGLContext and recreate the window surface.
        mEglCore = EglCore(newSharedContext, EglCore.FLAG_RECORDABLE)
        // The same encoder input surface is rewrapped with an EGL surface from the new core, then
        // made current so the new programs are created in it.
        mInputWindowSurface!!.recreate(mEglCore!!)
        mInputWindowSurface!!.makeCurrent()

        // Create new programs and such for the new context.

        this.resFilter = resFilter
        this.styleIndex = styleIndex

        // Programs are per context, so they are rebuilt. The sticker returns to the same default
        // path that prepareEncoder uses.
        mFullScreen = FullFrameRect(
            Texture2dProgram(context, resFilter, styleIndex),
            Point2dProgram(context, "sticker/cat/00"),
            WaterMarkProgram(context)
        )
    }

    private fun prepareEncoder(sharedContext: EGLContext, width: Int, height: Int, bitRate: Int,
                               outputFile: File, resFilter: Int, styleIndex: Int) {
        try {
            muxerWrapper = MediaMuxerWrapper(outputFile.absolutePath)
            Log.e("EXPORT_VIDEO","$width $height")
            // Output size comes from resource flags, not from config: devices that are neither
            // tablet nor low-screen get 1080x1920, and all others get 720x1280.
            if(!context.resources.getBoolean(R.bool.is_tablet) && !context.resources.getBoolean(R.bool.is_low_screen)){
                Log.e("EXPORT_VIDEO","HIGH")
                mediaVideoEncoder = MediaVideoEncoder(muxerWrapper!!, mediaEncoderListener,  1080, 1920)
            }else{
                Log.e("EXPORT_VIDEO","LOW")
                mediaVideoEncoder = MediaVideoEncoder(muxerWrapper!!, mediaEncoderListener,  720, 1280)
            }


            mediaAudioEncoder = MediaAudioEncoder(muxerWrapper!!, mediaEncoderListener)

            // An IOException from setup is rethrown as a RuntimeException on the encoder thread.
            muxerWrapper!!.prepare()
            muxerWrapper!!.startRecording()
        } catch (ioe:IOException){
            throw RuntimeException(ioe)
        }
        mEglCore = EglCore(sharedContext, EglCore.FLAG_RECORDABLE)
        // The window surface wraps the video encoder's input surface. It is made current before
        // FullFrameRect builds its programs.
        mInputWindowSurface = WindowSurface(mEglCore!!, mediaVideoEncoder!!.surface!!, true)
        mInputWindowSurface!!.makeCurrent()

        mFullScreen = FullFrameRect(
            Texture2dProgram(context, resFilter, styleIndex),
            Point2dProgram(context, "sticker/cat/00"),
            WaterMarkProgram(context)
        )
    }

    /**
     * Each object is released only if present and then nulled, so repeated calls do nothing more.
     * The surface and programs go before the context.
     */
    private fun releaseEncoder() {
        if (mInputWindowSurface != null) {
            mInputWindowSurface!!.release()
            mInputWindowSurface = null
        }
        if (mFullScreen != null) {
            mFullScreen!!.release(false)
            mFullScreen = null
        }
        if (mEglCore != null) {
            mEglCore!!.release()
            mEglCore = null
        }
    }

    /**
     * Values of Message.what, matched by EncoderHandler; a value with no branch there reaches the
     * else branch and throws.
     */
    companion object {
        private var TAG = "TextureMovieEncoder"
        private val VERBOSE = false
        private val MSG_START_RECORDING = 0
        private val MSG_STOP_RECORDING = 1
        private val MSG_FRAME_AVAILABLE = 2
        private val MSG_SET_TEXTURE_ID = 3
        private val MSG_SET_TEXTURE_LIGHT_ID = 12
        private val MSG_SET_TEXTURE_LAYER_ID = 12
        private val MSG_SET_PROGRESS_TIME_VIDEO = 9
        private val MSG_UPDATE_SHARED_CONTEXT = 4
        private val MSG_UPDATE_FILTER = 5
        private val MSG_UPDATE_STYLE = 10
        private val MSG_UPDATE_STICKER_PATH = 6
        private val MSG_UPDATE_STICKER_POS = 7
        private val MSG_CLEAR_STICKER = 8
        private val MSG_QUIT = 11
    }

    // ----- accessed exclusively by encoder thread -----

    private var mInputWindowSurface: WindowSurface? = null
    private var mEglCore: EglCore? = null
    private var mFullScreen: FullFrameRect? = null

    private var mFrameNum: Int = 0
    private var textureId: Int = 0
    private var textureLayerId: Int = 0
    private var textureLightId: Int = 0
    private var progressTimeVideo = 0f
    private var resFilter: Int = 0
    private var styleIndex = 0

}
