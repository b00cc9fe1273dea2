// Vlog 1: vignette
vec4 styleColor(vec4 color, vec2 uv) {
    return vec4(color.rgb * (1.0 - 0.8 * dot(uv - 0.5, uv - 0.5)), color.a);
}
