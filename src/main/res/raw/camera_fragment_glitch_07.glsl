// Film 3: gate weave and vignette
vec4 styleColor(vec4 color, vec2 uv) {
    float t = mod(floor(u_Progress * 24.0), 1000.0);
    vec2 weave = (vec2(rand(vec2(t, 3.0)), rand(vec2(t, 4.0))) - 0.5) * vec2(0.002, 0.006);
    vec4 c = pixelColor(uv + weave);
    return vec4(c.rgb * (1.0 - 0.5 * dot(uv - 0.5, uv - 0.5)), color.a);
}
