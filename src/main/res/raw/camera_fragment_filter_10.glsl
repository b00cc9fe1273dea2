// Spring 2: fresh yellow-green
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.02, 1.05, 0.92), color.a);
}
