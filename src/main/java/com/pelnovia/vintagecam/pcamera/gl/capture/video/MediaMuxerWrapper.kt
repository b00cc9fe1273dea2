package com.pelnovia.vintagecam.pcamera.gl.capture.video

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log

import java.nio.ByteBuffer

/**
 * Writes the output of one video and one audio encoder into a single MPEG-4 file.
 *
 * The encoders register themselves when they are constructed. The muxer starts once every
 * registered encoder has added its track, and it is stopped and released once every registered
 * encoder has ended. The constructor throws IOException if the file cannot be opened.
 */
class MediaMuxerWrapper(private val outputPath: String) {

    private val mediaMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

    /**
     * Guards every field below. Encoders wait on it for the muxer to start.
     */
    private val lock = Object()
    private var videoEncoder: MediaEncoder? = null
    private var audioEncoder: MediaEncoder? = null
    private var encoderCount = 0
    private var trackCount = 0
    private var endedCount = 0
    private var isStarted = false
    private var isReleased = false

    /**
     * Creates and starts the codecs. The video encoder's input surface exists when this returns.
     */
    fun prepare() {
        videoEncoder?.prepare()
        audioEncoder?.prepare()
    }

    fun startRecording() {
        videoEncoder?.startRecording()
        audioEncoder?.startRecording()
    }

    /**
     * Asks both encoders to end their streams. This returns at once; the file is complete only
     * after both encoder threads have ended.
     */
    fun stopRecording() {
        videoEncoder?.stopRecording()
        audioEncoder?.stopRecording()
    }

    internal fun addEncoder(encoder: MediaEncoder) {
        synchronized(lock) {
            if (encoder is MediaVideoEncoder) videoEncoder = encoder else audioEncoder = encoder
            encoderCount++
        }
    }

    /**
     * Adds the track of an encoder whose output format is now known, and starts the muxer when it
     * is the last track. Returns the track index for writeSampleData.
     */
    internal fun addTrack(format: MediaFormat): Int {
        synchronized(lock) {
            val trackIndex = mediaMuxer.addTrack(format)
            trackCount++
            Log.d(TAG, "addTrack $trackIndex ($trackCount of $encoderCount): $format")
            if (trackCount == encoderCount) {
                mediaMuxer.start()
                isStarted = true
                lock.notifyAll()
            }
            return trackIndex
        }
    }

    /**
     * Writes one encoded sample. A sample that arrives before the other track is added waits for
     * the muxer to start, up to START_TIMEOUT_MS, and is dropped with a warning after that.
     */
    internal fun writeSampleData(trackIndex: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        synchronized(lock) {
            val deadline = System.currentTimeMillis() + START_TIMEOUT_MS
            while (!isStarted && !isReleased) {
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) {
                    break
                }
                lock.wait(remaining)
            }
            if (!isStarted) {
                Log.w(TAG, "muxer not started: dropped a sample of track $trackIndex")
                return
            }
            mediaMuxer.writeSampleData(trackIndex, data, info)
        }
    }

    /**
     * Called once by each encoder when its thread ends. The last one stops and releases the muxer
     * and gets true back.
     */
    internal fun onEncoderEnded(encoder: MediaEncoder): Boolean {
        synchronized(lock) {
            endedCount++
            Log.d(TAG, "${encoder.javaClass.simpleName} ended ($endedCount of $encoderCount)")
            if (endedCount < encoderCount) {
                return false
            }
            try {
                if (isStarted) {
                    isStarted = false
                    try {
                        mediaMuxer.stop()
                    } catch (e: IllegalStateException) {
                        // A real muxer refuses to stop when no sample was written.
                        Log.e(TAG, "MediaMuxer.stop failed for $outputPath", e)
                    }
                } else {
                    Log.w(TAG, "recording ended before the muxer started: $outputPath has no tracks")
                }
            } finally {
                mediaMuxer.release()
                isReleased = true
                lock.notifyAll()
            }
            return true
        }
    }

    companion object {
        private const val TAG = "MediaMuxerWrapper"
        private const val START_TIMEOUT_MS = 1000L
    }
}
