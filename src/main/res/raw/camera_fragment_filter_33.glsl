// Autumn 1: orange
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.12, 0.98, 0.82), color.a);
}
