// Retro: warm fade, vignette, grain
vec4 styleColor(vec4 color, vec2 uv) {
    float grain = (rand(uv * 500.0 + fract(u_Progress)) - 0.5) * 0.08;
    float vig = 1.0 - 0.6 * dot(uv - 0.5, uv - 0.5);
    return vec4((color.rgb * 0.9 + vec3(0.08, 0.05, 0.0)) * vig + grain, color.a);
}
