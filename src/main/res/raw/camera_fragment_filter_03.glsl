// Clean: brighter and slightly cool
vec4 filterColor(vec4 color) {
    return vec4(color.rgb * vec3(1.04, 1.06, 1.09), color.a);
}
