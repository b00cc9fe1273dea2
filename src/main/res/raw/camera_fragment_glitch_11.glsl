// Romance 03: dreamy drifting double image
vec4 styleColor(vec4 color, vec2 uv) {
    vec4 ghost = pixelColor(uv + 0.006 * vec2(sin(u_Progress), cos(u_Progress)));
    return vec4(mix(color.rgb, max(color.rgb, ghost.rgb), 0.6), color.a);
}
