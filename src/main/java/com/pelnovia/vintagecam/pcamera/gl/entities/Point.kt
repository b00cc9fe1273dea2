package com.pelnovia.vintagecam.pcamera.gl.entities

/**
 * A point in scene units; the coordinates are vars so a position can be moved in place.
 */
class Point(var x: Float, var y: Float, var z: Float)
