// Chocolate 2: dark and warm
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.0, 0.88, 0.75), color.a);
}
