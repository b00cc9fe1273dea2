// Back camera and recording main.
void main() {
    vec2 uv = coord();
    vec4 color = rawColor(uv);
    // Skin smoothing: mix in a small blur.
    if (u_Smooth == 1) {
        vec4 blur = rawColor(uv + vec2(0.004, 0.0)) + rawColor(uv - vec2(0.004, 0.0))
                  + rawColor(uv + vec2(0.0, 0.003)) + rawColor(uv - vec2(0.0, 0.003));
        color = mix(color, blur * 0.25, 0.5);
    }
    color = styleColor(filterColor(color), uv);
    // Style layer (alpha-over, premultiplied) and light (screen blend).
    if (u_Style == 1) {
        vec4 layer = texture2D(u_TextureBlend, uv);
        vec4 light = texture2D(u_TextureLight, uv);
        color.rgb = color.rgb * (1.0 - layer.a) + layer.rgb;
        color.rgb = color.rgb + light.rgb - color.rgb * light.rgb;
    }
    // Animated dither of +-0.5/255 against banding.
    color.rgb += (rand(uv + fract(u_Progress)) - 0.5) / 255.0;
    // Circle mode: outside is white in a capture, transparent black in the preview.
    if (u_Circle > 0.5 && distance(uv, vec2(0.5)) > 0.5) color = vec4(u_Capture);
    // A recording has no alpha channel.
    if (u_Record > 0.5) color.a = 1.0;
    gl_FragColor = clamp(color, 0.0, 1.0);
}
