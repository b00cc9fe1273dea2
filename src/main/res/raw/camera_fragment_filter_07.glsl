// Analog 3: muted, green cast
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 0.6);
    return vec4(c * vec3(0.98, 1.03, 0.95), color.a);
}
