// Chocolate 3: contrast and cocoa
vec4 filterColor(vec4 color) {
    return vec4(((color.rgb - 0.5) * 1.2 + 0.5) * vec3(1.02, 0.9, 0.8), color.a);
}
