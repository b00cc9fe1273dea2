// Vintage 1: sepia
vec4 filterColor(vec4 color) {
    float l = luma(color.rgb);
    return vec4(vec3(l * 1.07, l * 0.74, l * 0.43) + 0.05, color.a);
}
