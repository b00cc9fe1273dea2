package com.pelnovia.vintagecam.pcamera.gl.capture.video

import android.media.MediaCodec
import android.util.Log

/**
 * One MediaCodec encoder whose output is drained into a MediaMuxerWrapper on the encoder's own
 * thread.
 *
 * The encoder registers itself with the muxer when it is constructed. prepare() creates the
 * codec and starts the thread, startRecording() lets frameAvailableSoon() request drains, and
 * stopRecording() ends the stream: the thread drains what is left, signals end of stream, waits
 * for the last buffer and then releases the codec.
 */
abstract class MediaEncoder(
    private val muxer: MediaMuxerWrapper,
    private val listener: MediaEncoderListener
) : Runnable {

    interface MediaEncoderListener {
        fun onPrepared(encoder: MediaEncoder)
        fun onStopped(encoder: MediaEncoder)
        fun onMuxerStopped()
    }

    /**
     * Guards the request flags. The encoder thread waits on it for work.
     */
    private val sync = Object()
    private var drainRequests = 0

    @Volatile
    protected var isCapturing = false
        private set

    @Volatile
    protected var isStopRequested = false
        private set

    /**
     * The started codec, from prepare() until the encoder thread releases it.
     */
    protected var mediaCodec: MediaCodec? = null
        private set

    private val bufferInfo = MediaCodec.BufferInfo()
    private var trackIndex = -1

    init {
        muxer.addEncoder(this)
    }

    /**
     * Creates, configures and starts the codec.
     */
    protected abstract fun createCodec(): MediaCodec

    /**
     * Ends the codec's input. Called on the encoder thread once stop is requested.
     */
    protected abstract fun signalEndOfInputStream()

    /**
     * Called on the caller's thread at the end of startRecording().
     */
    protected open fun onStartRecording() {
    }

    /**
     * Called on the encoder thread after the codec is released.
     */
    protected open fun onRelease() {
    }

    fun prepare() {
        mediaCodec = createCodec()
        Thread(this, javaClass.simpleName).start()
        listener.onPrepared(this)
    }

    fun startRecording() {
        synchronized(sync) {
            isCapturing = true
            isStopRequested = false
            sync.notifyAll()
        }
        onStartRecording()
    }

    /**
     * Requests the end of the stream. This returns at once; the encoder thread does the rest.
     */
    fun stopRecording() {
        synchronized(sync) {
            if (isStopRequested) {
                return
            }
            isStopRequested = true
            sync.notifyAll()
        }
    }

    /**
     * Tells the encoder thread that output is on its way. Returns false, and does nothing, when the
     * encoder is not recording.
     */
    fun frameAvailableSoon(): Boolean {
        synchronized(sync) {
            if (!isCapturing || isStopRequested) {
                return false
            }
            drainRequests++
            sync.notifyAll()
            return true
        }
    }

    override fun run() {
        try {
            while (true) {
                val stop = synchronized(sync) {
                    while (!isStopRequested && drainRequests == 0) {
                        sync.wait()
                    }
                    // One drain takes all output that is ready, so pending requests collapse.
                    drainRequests = 0
                    isStopRequested
                }
                if (stop) {
                    break
                }
                drain(false)
            }
            drain(false)
            signalEndOfInputStream()
            drain(true)
        } finally {
            release()
        }
    }

    /**
     * Moves encoded output to the muxer. Without untilEndOfStream it returns as soon as the codec
     * has nothing ready; with it, it returns at the end-of-stream buffer, or with a warning after
     * END_OF_STREAM_WAITS empty waits.
     */
    protected fun drain(untilEndOfStream: Boolean) {
        val codec = mediaCodec ?: return
        var emptyWaits = 0
        while (true) {
            val index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEndOfStream) {
                    return
                }
                emptyWaits++
                if (emptyWaits >= END_OF_STREAM_WAITS) {
                    Log.w(TAG, "${javaClass.simpleName}: no end of stream from the codec, stopping anyway")
                    return
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.outputFormat)
            } else if (index >= 0) {
                emptyWaits = 0
                writeOutputBuffer(codec, index)
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    return
                }
            }
            // Other negative values (output buffers changed) need nothing: buffers are read by
            // index.
        }
    }

    private fun writeOutputBuffer(codec: MediaCodec, index: Int) {
        val buffer = codec.getOutputBuffer(index)
            ?: throw IllegalStateException("${javaClass.simpleName}: no output buffer $index")
        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            // The codec config data already reached the muxer in the track's format.
            bufferInfo.size = 0
        }
        if (bufferInfo.size > 0) {
            check(trackIndex >= 0) { "${javaClass.simpleName}: output before the output format" }
            buffer.position(bufferInfo.offset)
            buffer.limit(bufferInfo.offset + bufferInfo.size)
            muxer.writeSampleData(trackIndex, buffer, bufferInfo)
        }
        codec.releaseOutputBuffer(index, false)
    }

    private fun release() {
        isCapturing = false
        try {
            listener.onStopped(this)
            val codec = mediaCodec
            mediaCodec = null
            if (codec != null) {
                try {
                    codec.stop()
                } catch (e: IllegalStateException) {
                    Log.w(TAG, "${javaClass.simpleName}: MediaCodec.stop failed", e)
                }
                codec.release()
            }
            onRelease()
        } finally {
            if (muxer.onEncoderEnded(this)) {
                listener.onMuxerStopped()
            }
        }
    }

    companion object {
        private const val TAG = "MediaEncoder"

        /**
         * How long one dequeue waits for the codec, in microseconds.
         */
        internal const val TIMEOUT_USEC = 10000L

        /**
         * Empty waits of TIMEOUT_USEC before giving up on end of stream: about one second.
         */
        private const val END_OF_STREAM_WAITS = 100
    }
}
