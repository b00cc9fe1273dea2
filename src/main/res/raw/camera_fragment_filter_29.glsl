// Chocolate 1: brown tones
vec4 filterColor(vec4 color) {
    return vec4(mix(color.rgb, luma(color.rgb) * vec3(1.1, 0.8, 0.58), 0.4), color.a);
}
