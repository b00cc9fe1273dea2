// VHS 1988: line jitter, RGB split, scanlines
vec4 styleColor(vec4 color, vec2 uv) {
    float j = (rand(vec2(floor(uv.y * 120.0), fract(floor(u_Progress * 15.0) / 997.0))) - 0.5) * 0.01;
    float r = pixelColor(uv + vec2(j + 0.004, 0.0)).r;
    float g = pixelColor(uv + vec2(j, 0.0)).g;
    float b = pixelColor(uv + vec2(j - 0.004, 0.0)).b;
    return vec4(vec3(r, g, b) * (0.9 + 0.1 * sin(uv.y * 900.0)), color.a);
}
