// Vlog 3: slow zoom
vec4 styleColor(vec4 color, vec2 uv) {
    float zoom = 0.96 + 0.04 * cos(u_Progress * 0.8);
    return pixelColor(0.5 + (uv - 0.5) * zoom);
}
