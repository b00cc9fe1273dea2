// Romance 04: twinkling sparkles
vec4 styleColor(vec4 color, vec2 uv) {
    vec2 q = uv * vec2(60.0, 100.0);
    float on = step(0.995, rand(floor(q))) * (1.0 - smoothstep(0.0, 0.5, length(fract(q) - 0.5)));
    float twinkle = on * (0.5 + 0.5 * sin(u_Progress * 5.0 + rand(floor(q) + 7.0) * 6.28));
    return vec4(color.rgb + twinkle * vec3(1.0, 0.9, 0.95), color.a);
}
