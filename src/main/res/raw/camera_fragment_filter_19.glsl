// Winter 3: cyan
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(0.85, 1.02, 1.05), color.a);
}
