// Chocolate 4: mocha
vec4 filterColor(vec4 color) {
    return vec4(mix(luma(color.rgb) * vec3(1.0, 0.85, 0.7), color.rgb, 0.5), color.a);
}
