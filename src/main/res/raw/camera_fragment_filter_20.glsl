// Winter 4: frosty high key
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * 0.85 + vec3(0.12, 0.15, 0.2), color.a);
}
