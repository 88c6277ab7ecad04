#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform sampler2D u_shadowTexture;
uniform vec4 u_color;
varying vec2 v_texCoord0;
#ifdef darken
varying float v_fog;
#endif

void main() {
	vec4 color = texture2D(u_diffuseTexture, v_texCoord0) * u_color;
#ifdef darken
	color.rgb = mix(color.rgb, vec4(FOG_COLOR).rgb, v_fog);
#endif
	gl_FragColor = color;
}
