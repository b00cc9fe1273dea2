/*
 * Pairs a Point with a float size; both stay mutable after construction.
 */
package com.pelnovia.vintagecam.pcamera.gl.entities

class StickerPosition {
    var point: Point
    var size: Float

    constructor(point: Point, size: Float) {
        this.point = point
        this.size = size
    }
}
