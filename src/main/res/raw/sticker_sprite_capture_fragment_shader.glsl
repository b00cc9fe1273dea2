#version 100
precision mediump float;
// Sticker / watermark sprite for saved pictures (read back bottom-up): always flipped.
uniform sampler2D u_TextureUnit;
uniform int u_Export;
void main() {
    vec2 uv = gl_PointCoord;
    // Flipped for any flag value (0 or 1): a saved picture is always an export.
    if (u_Export >= 0) uv.y = 1.0 - uv.y;
    gl_FragColor = texture2D(u_TextureUnit, uv);
}
