// Autumn 4: deep amber
vec4 filterColor(vec4 color) {
    return vec4(pow(color.rgb, vec3(1.1)) * vec3(1.1, 0.98, 0.8), color.a);
}
