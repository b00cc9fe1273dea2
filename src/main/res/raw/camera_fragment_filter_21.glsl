// Summer 1: warm sunlight
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.1, 1.03, 0.9), color.a);
}
