/*
 * Declares a class with a two-float constructor and no properties.
 */
package com.pelnovia.vintagecam.pcamera.gl.entities

class Location {
    constructor(x: Float, y: Float)
}
