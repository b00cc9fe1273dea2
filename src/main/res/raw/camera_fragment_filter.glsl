// Normal: leave the picture as it is
vec4 filterColor(vec4 color) {
    return color;
}
