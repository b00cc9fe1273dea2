// Light Effect: diagonal light sweep
vec4 styleColor(vec4 color, vec2 uv) {
    float d = (uv.x + uv.y - (fract(u_Progress * 0.25) * 3.0 - 0.5)) * 6.0;
    return vec4(color.rgb + exp(-d * d) * 0.35 * vec3(1.0, 0.95, 0.8), color.a);
}
