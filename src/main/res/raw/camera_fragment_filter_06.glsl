// Analog 2: teal shadows, orange highlights
vec4 filterColor(vec4 color) {
    return vec4(color.rgb + (luma(color.rgb) - 0.5) * vec3(0.12, 0.0, -0.12), color.a);
}
