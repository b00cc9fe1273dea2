// Autumn 2: red-gold, saturated
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 1.2);
    return vec4(c * vec3(1.08, 0.95, 0.85), color.a);
}
