package com.pelnovia.vintagecam.pcamera.gl.capture.video

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface

/**
 * H.264 encoder fed through an input surface. Frames are drawn into [surface] with EGL, and each
 * swap should be followed by frameAvailableSoon().
 */
class MediaVideoEncoder(
    muxer: MediaMuxerWrapper,
    listener: MediaEncoderListener,
    private val width: Int,
    private val height: Int
) : MediaEncoder(muxer, listener) {

    /**
     * The codec's input surface, from prepare() until the encoder is released.
     */
    var surface: Surface? = null
        private set

    // createInputSurface is declared non-null, but a native stub (as under Robolectric) can return
    // null, and this check names the cause.
    @Suppress("USELESS_ELVIS")
    override fun createCodec(): MediaCodec {
        val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_BIT_RATE, (BITS_PER_PIXEL * FRAME_RATE * width * height).toInt())
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS)

        val codec = MediaCodec.createEncoderByType(MIME_TYPE)
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The surface must be created between configure and start.
            surface = codec.createInputSurface()
                ?: throw IllegalStateException("MediaCodec.createInputSurface returned null")
            codec.start()
        } catch (e: RuntimeException) {
            surface?.release()
            surface = null
            codec.release()
            throw e
        }
        return codec
    }

    override fun signalEndOfInputStream() {
        mediaCodec?.signalEndOfInputStream()
    }

    override fun onRelease() {
        surface?.release()
        surface = null
    }

    companion object {
        private const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC
        private const val FRAME_RATE = 30
        private const val I_FRAME_INTERVAL_SECONDS = 1

        /**
         * Bit rate per pixel per frame. 1080x1920 at 30 fps gives about 15.5 Mbit/s.
         */
        private const val BITS_PER_PIXEL = 0.25f
    }
}
