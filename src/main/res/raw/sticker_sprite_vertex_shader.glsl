#version 100
// Sticker / watermark point sprites.
uniform mat4 u_Matrix;
uniform float u_Size;
attribute vec3 a_Position;
attribute float a_Size;
void main() {
    gl_Position = u_Matrix * vec4(a_Position, 1.0);
    // u_Size is never set (0), so a_Size wins.
    gl_PointSize = max(a_Size, u_Size);
}
