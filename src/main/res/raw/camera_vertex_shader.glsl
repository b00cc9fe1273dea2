#version 100
// Camera quad. The sensor image is landscape: rotate the coordinate into it.
uniform mat4 u_Matrix;
attribute vec2 a_Position;
attribute vec2 a_TexCoord;
varying vec2 v_TexCoord;
void main() {
    v_TexCoord = vec2(a_TexCoord.y, 1.0 - a_TexCoord.x);
    gl_Position = u_Matrix * vec4(a_Position, 0.0, 1.0);
}
