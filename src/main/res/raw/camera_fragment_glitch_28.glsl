// Light 4: pulsing sun flare, top right
vec4 styleColor(vec4 color, vec2 uv) {
    float sun = (1.0 - smoothstep(0.0, 0.6, distance(uv, vec2(0.85, 0.1)))) * (0.35 + 0.1 * sin(u_Progress * 2.0));
    return vec4(color.rgb + sun * vec3(1.0, 0.9, 0.7), color.a);
}
