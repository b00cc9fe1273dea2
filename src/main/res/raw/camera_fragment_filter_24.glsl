// Summer 4: tropical teal
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 1.2);
    return vec4(c * vec3(0.95, 1.05, 1.02), color.a);
}
