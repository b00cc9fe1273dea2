// Autumn 3: muted, warm
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 0.75);
    return vec4(c + vec3(0.06, 0.02, -0.03), color.a);
}
