// MGZ Fashion: punchy contrast, muted colour
vec4 styleColor(vec4 color, vec2 uv) {
    vec3 c = (color.rgb - 0.5) * 1.3 + 0.5;
    return vec4(mix(vec3(luma(c)), c, 0.7), color.a);
}
