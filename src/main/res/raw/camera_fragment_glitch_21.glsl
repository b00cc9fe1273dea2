// Snow: falling flakes
vec4 styleColor(vec4 color, vec2 uv) {
    vec2 q = uv * vec2(16.0, 24.0) - vec2(0.3 * sin(u_Progress), u_Progress * 2.0);
    vec2 f = fract(q) - 0.5 - (vec2(rand(floor(q)), rand(floor(q) + 3.1)) - 0.5) * 0.6;
    float flake = (1.0 - smoothstep(0.05, 0.12, length(f))) * step(0.5, rand(floor(q) + 9.7));
    return vec4(mix(color.rgb, vec3(1.0), flake), color.a);
}
