// Light 3: rising bokeh orbs
vec4 styleColor(vec4 color, vec2 uv) {
    vec2 q = uv * vec2(5.0, 7.0) + vec2(0.0, u_Progress * 0.3);
    float d = length(fract(q) - 0.5 - (vec2(rand(floor(q)), rand(floor(q) + 5.3)) - 0.5) * 0.4);
    float orb = (1.0 - smoothstep(0.18, 0.22, d)) * step(0.6, rand(floor(q) + 1.9));
    return vec4(color.rgb + orb * 0.25 * vec3(1.0, 0.85, 0.6), color.a);
}
