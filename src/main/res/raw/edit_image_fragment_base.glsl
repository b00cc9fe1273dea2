#version 100
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
// Photo editor. Joined as: base + filter + style + main.
uniform sampler2D u_Texture;
uniform sampler2D u_TextureBlend;
uniform sampler2D u_TextureLight;
uniform float u_Progress;
uniform float u_Circle;
uniform int u_Smooth;
uniform int u_Style;
uniform float u_Record;
uniform float u_Capture;
uniform float u_Front;
// Neutral: brightness 0, contrast 1, saturation 1, temp 1, tone 1.
uniform float u_brightness;
uniform float u_contrast;
uniform float u_saturation;
uniform float u_temp;
uniform float u_tone;
varying vec2 v_TexCoord;

// Picture coordinate of this fragment: 0..1, x right, y down.
vec2 coord() { return v_TexCoord; }

// Unfiltered colour at picture coordinate uv. u_Front > 0.5 mirrors horizontally.
vec4 rawColor(vec2 uv) {
    if (u_Front > 0.5) uv.x = 1.0 - uv.x;
    return texture2D(u_Texture, uv);
}

vec4 filterColor(vec4 color);
// Filtered colour at picture coordinate uv (for styles that sample elsewhere).
vec4 pixelColor(vec2 uv) { return filterColor(rawColor(uv)); }
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }
