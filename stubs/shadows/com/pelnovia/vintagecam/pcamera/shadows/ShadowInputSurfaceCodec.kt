// Stand-in for a video encoder's input surface, a Robolectric shadow: Robolectric's own MediaCodec
// returns null from createInputSurface, so this one hands back a plain Surface for EGL to draw
// into; the rest of the codec is Robolectric's.
package com.pelnovia.vintagecam.pcamera.shadows

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec

@Implements(MediaCodec::class)
class ShadowInputSurfaceCodec : ShadowMediaCodec() {
    @Implementation
    protected fun createInputSurface(): Surface = Surface(SurfaceTexture(0))
}
