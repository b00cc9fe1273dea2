// B&W: contrasty mono with grain
vec4 styleColor(vec4 color, vec2 uv) {
    float l = (luma(color.rgb) - 0.5) * 1.2 + 0.5;
    l += (rand(uv * 700.0 + fract(u_Progress)) - 0.5) * 0.1;
    return vec4(vec3(l), color.a);
}
