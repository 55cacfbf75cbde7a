uniform vec4 u_Adjustments;

vec4 acceptBCSW(vec4 color) {
    vec3 rgb = color.rgb + u_Adjustments.x;
    rgb = (rgb - 0.5) * u_Adjustments.y + 0.5;
    float luma = dot(rgb, vec3(0.299, 0.587, 0.114));
    rgb = mix(vec3(luma), rgb, u_Adjustments.z);
    rgb += vec3(0.1, 0.0, -0.1) * u_Adjustments.w;
    return vec4(clamp(rgb, 0.0, 1.0), color.a);
}
