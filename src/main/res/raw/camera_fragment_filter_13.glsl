// Food 1: warm and saturated
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 1.25);
    return vec4(c * vec3(1.05, 1.0, 0.95), color.a);
}
