// Spring 3: bright and airy
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * 0.9 + 0.12, color.a);
}
