// Vintage 3: yellowed print
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 0.8);
    return vec4(c * vec3(1.05, 1.0, 0.8) + vec3(0.04, 0.03, 0.0), color.a);
}
