#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_color;
varying vec3 v_light;
#ifdef darken
varying float v_fog;
#endif

void main() {
	vec4 color = u_color;
	color.rgb *= v_light;
#ifdef darken
	color.rgb = mix(color.rgb, vec4(FOG_COLOR).rgb, v_fog);
#endif
	gl_FragColor = color;
}
