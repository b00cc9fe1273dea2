// Film 4: dust specks
vec4 styleColor(vec4 color, vec2 uv) {
    float t = mod(floor(u_Progress * 12.0), 1000.0);
    float dust = step(0.998, rand(floor(uv * vec2(180.0, 320.0)) + t));
    return vec4(mix(color.rgb, vec3(0.05), dust), color.a);
}
