// Vintage 4: faded, flat, olive
vec4 filterColor(vec4 color) {
    return vec4(((color.rgb - 0.5) * 0.8 + 0.5) * vec3(0.98, 1.02, 0.9), color.a);
}
