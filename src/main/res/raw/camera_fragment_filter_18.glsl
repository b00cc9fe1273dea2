// Winter 2: icy, washed out
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 0.5);
    return vec4(c * vec3(0.95, 1.0, 1.08) + 0.05, color.a);
}
