// Normal: leave the picture as it is
vec4 styleColor(vec4 color, vec2 uv) {
    return color;
}
