// Milk: soft, milky white haze
vec4 filterColor(vec4 color) {
    return vec4(mix(color.rgb, vec3(1.0, 0.98, 0.95), 0.15), color.a);
}
