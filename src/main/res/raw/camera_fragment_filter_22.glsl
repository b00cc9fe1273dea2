// Summer 2: punchy colour and contrast
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 1.3);
    return vec4((c - 0.5) * 1.1 + 0.5, color.a);
}
