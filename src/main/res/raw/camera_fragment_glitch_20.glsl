// MGZ Pixel: pixelate
vec4 styleColor(vec4 color, vec2 uv) {
    vec2 n = vec2(54.0, 96.0);
    return pixelColor((floor(uv * n) + 0.5) / n);
}
