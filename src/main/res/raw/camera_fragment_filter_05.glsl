// Analog 1: faded, warm shadows
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * 0.85 + vec3(0.1, 0.07, 0.04), color.a);
}
