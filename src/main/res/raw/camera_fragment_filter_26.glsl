// Vintage 2: half sepia
vec4 filterColor(vec4 color) {
    float l = luma(color.rgb);
    return vec4(mix(color.rgb, vec3(1.07, 0.74, 0.43) * l, 0.5), color.a);
}
