// Film 2: vertical scratches
vec4 styleColor(vec4 color, vec2 uv) {
    float t = mod(floor(u_Progress * 12.0), 1000.0);
    float line = (1.0 - smoothstep(0.0, 0.003, abs(uv.x - rand(vec2(t, 1.0))))) * step(0.4, rand(vec2(t, 2.0)));
    return vec4(mix(color.rgb * 0.97, vec3(0.9), line * 0.6), color.a);
}
