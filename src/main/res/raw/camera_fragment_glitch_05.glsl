// Film 1: grain and exposure flicker
vec4 styleColor(vec4 color, vec2 uv) {
    float frame = mod(floor(u_Progress * 24.0), 1000.0);
    float flicker = 0.94 + 0.06 * rand(vec2(frame, 0.5));
    float grain = (rand(uv * 600.0 + frame / 97.0) - 0.5) * 0.1;
    return vec4(color.rgb * flicker + grain, color.a);
}
