// Summer 3: sunset rose
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.12, 0.96, 0.98), color.a);
}
