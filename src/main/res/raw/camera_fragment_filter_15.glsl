// Food 3: golden
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.08, 1.02, 0.88), color.a);
}
