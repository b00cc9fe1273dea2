package com.pelnovia.vintagecam.pcamera.gl.capture.video

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.util.Log

/**
 * AAC encoder fed from the microphone (44.1 kHz, mono, 16-bit PCM). While recording, a capture
 * thread reads AudioRecord, queues the samples into the codec and asks the encoder thread to
 * drain.
 */
class MediaAudioEncoder(
    muxer: MediaMuxerWrapper,
    listener: MediaEncoderListener
) : MediaEncoder(muxer, listener) {

    @Volatile
    private var captureThread: Thread? = null

    /**
     * Presentation time of the last queued input, reused for the end-of-stream buffer.
     */
    @Volatile
    private var lastPresentationTimeUs = 0L

    override fun createCodec(): MediaCodec {
        val format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)

        val codec = MediaCodec.createEncoderByType(MIME_TYPE)
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
        } catch (e: RuntimeException) {
            codec.release()
            throw e
        }
        return codec
    }

    override fun onStartRecording() {
        if (captureThread != null) {
            return
        }
        captureThread = Thread({ captureAudio() }, "MediaAudioEncoder-capture").also { it.start() }
    }

    /**
     * Waits for the capture thread, which stops once stop is requested, then queues an empty
     * buffer flagged as end of stream.
     */
    override fun signalEndOfInputStream() {
        captureThread?.join()
        captureThread = null
        val codec = mediaCodec ?: return
        var attempts = 0
        var index = codec.dequeueInputBuffer(MediaEncoder.TIMEOUT_USEC)
        while (index < 0) {
            attempts++
            if (attempts >= END_OF_STREAM_INPUT_ATTEMPTS) {
                Log.w(TAG, "no input buffer for the end of stream")
                return
            }
            // Moving finished output to the muxer frees input buffers.
            drain(false)
            index = codec.dequeueInputBuffer(MediaEncoder.TIMEOUT_USEC)
        }
        codec.queueInputBuffer(index, 0, 0, lastPresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }

    private fun captureAudio() {
        val minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_ENCODING)
        check(minBufferSize > 0) { "AudioRecord.getMinBufferSize failed: $minBufferSize" }
        val readSize = SAMPLES_PER_READ * BYTES_PER_SAMPLE
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE,
            CHANNEL_CONFIG,
            AUDIO_ENCODING,
            maxOf(minBufferSize, readSize * READS_PER_RECORD_BUFFER)
        )
        try {
            check(audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                "AudioRecord not initialized (is RECORD_AUDIO granted?)"
            }
            audioRecord.startRecording()
            try {
                readLoop(audioRecord, ByteArray(readSize))
            } finally {
                audioRecord.stop()
            }
        } finally {
            audioRecord.release()
        }
    }

    private fun readLoop(audioRecord: AudioRecord, buffer: ByteArray) {
        var firstSampleTimeUs = -1L
        var samplesRead = 0L
        while (isCapturing && !isStopRequested) {
            val read = audioRecord.read(buffer, 0, buffer.size)
            check(read >= 0) { "AudioRecord.read failed: $read" }
            if (read == 0) {
                continue
            }
            val samples = read / BYTES_PER_SAMPLE
            // Times count samples from the first read, which keeps them evenly spaced. The base
            // is System.nanoTime, the clock of the camera timestamps the video track uses.
            if (firstSampleTimeUs < 0) {
                firstSampleTimeUs = System.nanoTime() / 1000 - samplesToUs(samples.toLong())
            }
            queueInput(buffer, read, firstSampleTimeUs + samplesToUs(samplesRead))
            samplesRead += samples
            frameAvailableSoon()
        }
    }

    /**
     * Copies PCM bytes into as many codec input buffers as they need. Gives up on the rest once
     * stop is requested, so the encoder thread never waits on a blocked capture thread.
     */
    private fun queueInput(data: ByteArray, length: Int, presentationTimeUs: Long) {
        val codec = mediaCodec ?: return
        var offset = 0
        while (offset < length && !isStopRequested) {
            val index = codec.dequeueInputBuffer(MediaEncoder.TIMEOUT_USEC)
            if (index < 0) {
                // All input buffers are taken: have the encoder thread drain some output.
                frameAvailableSoon()
                continue
            }
            val input = codec.getInputBuffer(index)
                ?: throw IllegalStateException("no input buffer $index")
            input.clear()
            val size = minOf(length - offset, input.remaining())
            input.put(data, offset, size)
            val timeUs = presentationTimeUs + samplesToUs((offset / BYTES_PER_SAMPLE).toLong())
            codec.queueInputBuffer(index, 0, size, timeUs, 0)
            lastPresentationTimeUs = timeUs
            offset += size
        }
    }

    private fun samplesToUs(samples: Long): Long {
        return samples * 1000000L / SAMPLE_RATE
    }

    companion object {
        private const val TAG = "MediaAudioEncoder"
        private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL_COUNT = 1
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val BYTES_PER_SAMPLE = 2
        private const val BIT_RATE = 64000

        /**
         * 1024 samples is one AAC frame, about 23 ms.
         */
        private const val SAMPLES_PER_READ = 1024

        /**
         * The AudioRecord buffer holds this many reads, about 0.6 s, so short waits lose nothing.
         */
        private const val READS_PER_RECORD_BUFFER = 25
        private const val END_OF_STREAM_INPUT_ATTEMPTS = 100
    }
}
