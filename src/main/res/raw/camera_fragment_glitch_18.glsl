// MGZ Trending: blue-pink duotone
vec4 styleColor(vec4 color, vec2 uv) {
    return vec4(mix(vec3(0.15, 0.1, 0.45), vec3(1.0, 0.55, 0.7), luma(color.rgb)), color.a);
}
