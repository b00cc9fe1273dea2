// Food 4: vivid
vec4 filterColor(vec4 color) {
    return vec4(mix(vec3(luma(color.rgb)), color.rgb, 1.4), color.a);
}
