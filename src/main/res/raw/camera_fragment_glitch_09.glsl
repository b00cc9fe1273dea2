// Romance 01: pink edges
vec4 styleColor(vec4 color, vec2 uv) {
    float d = distance(uv, vec2(0.5));
    return vec4(mix(color.rgb, vec3(1.0, 0.8, 0.85), 0.08 + 0.4 * d * d), color.a);
}
