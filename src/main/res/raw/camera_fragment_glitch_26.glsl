// Light 2: drifting rainbow leak on the right
vec4 styleColor(vec4 color, vec2 uv) {
    vec3 rainbow = 0.5 + 0.5 * cos(6.2832 * (uv.y + u_Progress * 0.1 + vec3(0.0, 0.33, 0.67)));
    return vec4(color.rgb + rainbow * 0.3 * smoothstep(0.55, 1.0, uv.x), color.a);
}
