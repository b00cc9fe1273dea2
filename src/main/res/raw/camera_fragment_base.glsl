#version 100
#extension GL_OES_EGL_image_external : require
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
// Camera preview and recording. Joined as: base + filter + style + main.
uniform samplerExternalOES u_Texture;
uniform sampler2D u_TextureBlend;
uniform sampler2D u_TextureLight;
uniform float u_Progress;
uniform float u_Circle;
uniform int u_Smooth;
uniform int u_Style;
uniform float u_Record;
uniform float u_Capture;
uniform float u_Front;
// Camera texture coordinate (landscape sensor space) from the vertex shader.
varying vec2 v_TexCoord;
// 1.0 for the front camera, set by camera_fragment_main_front.
float g_Front = 0.0;

// Picture coordinate of this fragment: 0..1, x right, y down.
vec2 coord() { return vec2(1.0 - v_TexCoord.y, v_TexCoord.x); }

// Unfiltered colour at picture coordinate uv. u_Front > 0.5 mirrors horizontally.
vec4 rawColor(vec2 uv) {
    if (u_Front > 0.5) uv.x = 1.0 - uv.x;
    vec2 st = vec2(uv.y, 1.0 - uv.x);
    if (g_Front > 0.5) st = 1.0 - st;
    return texture2D(u_Texture, st);
}

vec4 filterColor(vec4 color);
// Filtered colour at picture coordinate uv (for styles that sample elsewhere).
vec4 pixelColor(vec2 uv) { return filterColor(rawColor(uv)); }
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }
