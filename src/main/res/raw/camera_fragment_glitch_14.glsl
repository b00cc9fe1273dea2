// Vlog 2: cinema bars
vec4 styleColor(vec4 color, vec2 uv) {
    float bar = min(step(uv.y, 0.08) + step(0.92, uv.y), 1.0);
    return vec4(color.rgb * (1.0 - bar), color.a);
}
