#version 100
// Recording quad: u_TexMatrix is the SurfaceTexture transform (with the encoder's rotation).
uniform mat4 u_Matrix;
uniform mat4 u_TexMatrix;
attribute vec4 a_Position;
attribute vec4 a_TexCoord;
varying vec2 v_TexCoord;
void main() {
    v_TexCoord = (u_TexMatrix * a_TexCoord).xy;
    gl_Position = u_Matrix * a_Position;
}
