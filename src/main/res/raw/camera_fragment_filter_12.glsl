// Spring 4: light lavender
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.0, 0.95, 1.06) + 0.03, color.a);
}
