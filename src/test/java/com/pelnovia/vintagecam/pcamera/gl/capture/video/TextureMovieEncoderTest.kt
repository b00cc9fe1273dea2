package com.pelnovia.vintagecam.pcamera.gl.capture.video

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.os.Environment
import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.entities.Point
import com.pelnovia.vintagecam.pcamera.gl.entities.StickerPosition
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File

/**
 * Recording as CameraRenderer drives it from the GL thread, which never draws here.
 */
@RunWith(RobolectricTestRunner::class)
class TextureMovieEncoderTest {

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /** The camera's texture, with a frame time that the test moves on. */
    private class CameraTexture : SurfaceTexture(0) {
        var time = System.nanoTime()
        override fun getTimestamp() = time
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun record(encoder: TextureMovieEncoder, file: File, surfaceRecreated: Boolean) {
        val config = TextureMovieEncoder.EncoderConfig(file, 1080, 1920, 8000000, EGL14.eglGetCurrentContext())
        encoder.startRecording(config, R.raw.camera_fragment_filter, 0)
        assertTrue(encoder.isRecording)
        if (surfaceRecreated) {
            // The preview's GL surface was recreated while recording: a new context to share.
            encoder.updateSharedContext(EGL14.eglGetCurrentContext(), R.raw.camera_fragment_filter, 2)
        }
        encoder.updateSticker("sticker/cat/01")
        encoder.updateFilter(R.raw.camera_fragment_filter)
        encoder.updateStyle(1)
        val texture = CameraTexture()
        repeat(10) {
            encoder.setProgressTimeVideo(it / 30f)
            encoder.setTextureId(1)
            encoder.clearSticker(1)
            encoder.updateStickerPosition(StickerPosition(Point(0f, 0f, 0f), 0.3f))
            encoder.frameAvailable(texture)
            texture.time += 33_000_000
            Thread.sleep(33)
        }
        encoder.stopRecording()
        // A message that fails on the encoder thread ends it without the reset, so this waits out.
        waitFor("the encoder thread") { !encoder.isRecording }
        waitFor("the codec threads") { Thread.getAllStackTraces().keys.none { it.name.startsWith("Media") && it.isAlive } }
        assertTrue(file.length() > 0)
    }

    @Test
    fun recordsMp4sInPCamAndStops() {
        // A microphone that delivers a read about every 20 ms, as a real one does.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    Thread.sleep(20)
                    return sizeInBytes
                }
            }
        }
        val folder = File(Environment.getExternalStorageDirectory(), "PCam").apply { mkdirs() }
        val encoder = TextureMovieEncoder(RuntimeEnvironment.getApplication())
        record(encoder, File(folder, "VID_1.mp4"), surfaceRecreated = false)
        // The same encoder records again, on a fresh thread, and survives a new GL context.
        record(encoder, File(folder, "VID_2.mp4"), surfaceRecreated = true)
    }
}
