// Analog 4: cross-processed curves
vec4 filterColor(vec4 color) {
    return vec4(pow(color.rgb, vec3(0.85, 1.0, 1.25)), color.a);
}
