// Spring 1: pastel pink
vec4 filterColor(vec4 color) {
    return vec4(mix(color.rgb, vec3(1.0, 0.85, 0.9), 0.12) * 1.04, color.a);
}
