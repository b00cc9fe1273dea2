// Vlog 4: blinking REC dot
vec4 styleColor(vec4 color, vec2 uv) {
    float rec = (1.0 - smoothstep(0.015, 0.02, distance(uv, vec2(0.9, 0.06)))) * step(0.5, fract(u_Progress));
    return vec4(mix(color.rgb, vec3(1.0, 0.1, 0.1), rec), color.a);
}
