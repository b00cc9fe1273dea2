#version 100
precision mediump float;
// Sticker sprite. u_Export = 1 when rendering a picture to save (read back bottom-up): flip.
uniform sampler2D u_TextureUnit;
uniform int u_Export;
void main() {
    vec2 uv = gl_PointCoord;
    if (u_Export == 1) uv.y = 1.0 - uv.y;
    gl_FragColor = texture2D(u_TextureUnit, uv);
}
