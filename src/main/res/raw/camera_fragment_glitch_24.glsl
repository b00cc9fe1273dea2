// Rainy Snow: slanted falling sleet, cool
vec4 styleColor(vec4 color, vec2 uv) {
    vec2 q = vec2(uv.x * 80.0 + uv.y * 8.0, uv.y * 6.0 - u_Progress * 5.0);
    float drop = step(0.92, rand(floor(q))) * step(abs(fract(q.x) - 0.5), 0.15) * fract(q.y);
    return vec4(mix(color.rgb * vec3(0.9, 0.95, 1.05), vec3(0.9, 0.95, 1.0), drop * 0.7), color.a);
}
