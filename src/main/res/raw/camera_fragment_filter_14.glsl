// Food 2: crisp contrast, warm
vec4 filterColor(vec4 color) {
    return vec4(((color.rgb - 0.5) * 1.15 + 0.5) * vec3(1.04, 1.01, 0.96), color.a);
}
