// Light 1: warm light leak from the left
vec4 styleColor(vec4 color, vec2 uv) {
    float leak = (1.0 - smoothstep(0.0, 0.6, uv.x)) * (0.3 + 0.1 * sin(u_Progress * 1.5));
    return vec4(color.rgb + leak * vec3(1.0, 0.45, 0.15), color.a);
}
