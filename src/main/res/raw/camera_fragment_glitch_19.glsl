// MGZ Beauty: soft bright glow
vec4 styleColor(vec4 color, vec2 uv) {
    return vec4(mix(color.rgb, sqrt(max(color.rgb, 0.0)), 0.35), color.a);
}
