// VHS 1986: rolling noisy tracking band
vec4 styleColor(vec4 color, vec2 uv) {
    float band = 1.0 - smoothstep(0.0, 0.04, abs(fract(uv.y + u_Progress * 0.15) - 0.5));
    float shift = band * (rand(vec2(floor(uv.y * 200.0), fract(u_Progress))) - 0.5) * 0.05;
    vec4 c = pixelColor(uv + vec2(shift, 0.0));
    c.rgb = mix(c.rgb, vec3(rand(uv * 300.0 + fract(u_Progress))), band * 0.4);
    return vec4(mix(vec3(luma(c.rgb)), c.rgb, 0.8), color.a);
}
