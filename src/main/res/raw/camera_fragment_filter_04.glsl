// Daily: a little more contrast
vec4 filterColor(vec4 color) {
    return vec4((color.rgb - 0.5) * 1.1 + 0.52, color.a);
}
