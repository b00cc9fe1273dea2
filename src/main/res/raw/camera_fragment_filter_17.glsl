// Winter 1: cool blue
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(0.9, 0.98, 1.1), color.a);
}
