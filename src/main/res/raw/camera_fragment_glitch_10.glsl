// Romance 02: pulsing pink haze
vec4 styleColor(vec4 color, vec2 uv) {
    float pulse = 0.06 * (1.0 + sin(u_Progress * 2.0));
    return vec4(color.rgb + pulse * vec3(1.0, 0.55, 0.7), color.a);
}
