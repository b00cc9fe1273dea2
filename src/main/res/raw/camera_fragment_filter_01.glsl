// Nature: richer colour, greener
vec4 filterColor(vec4 color) {
    vec3 c = mix(vec3(luma(color.rgb)), color.rgb, 1.2);
    return vec4(c * vec3(0.97, 1.06, 0.98), color.a);
}
