// Fire Effect: flickering flames from the bottom
vec4 styleColor(vec4 color, vec2 uv) {
    float t = mod(floor(u_Progress * 10.0), 1000.0);
    float wave = 0.06 * sin(uv.x * 25.0 + u_Progress * 6.0) + 0.04 * rand(vec2(floor(uv.x * 60.0), t));
    return vec4(color.rgb + smoothstep(0.65, 1.0, uv.y + wave) * vec3(1.0, 0.4, 0.05), color.a);
}
