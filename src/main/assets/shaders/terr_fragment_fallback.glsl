#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform sampler2D u_signTexture;
uniform float u_simple;
varying vec2 v_texCoord0;
varying vec3 v_light;
#ifdef shadow
uniform sampler2D u_shadowTexture;
varying vec4 v_shadowPos;
#endif
#ifdef darken
varying float v_fog;
#endif

void main() {
	vec4 color = texture2D(u_diffuseTexture, v_texCoord0);
	color.rgb *= v_light;
#ifdef shadow
	vec3 s = v_shadowPos.xyz / v_shadowPos.w * 0.5 + 0.5;
	if (texture2D(u_shadowTexture, s.xy).r < s.z - 0.005) color.rgb *= 0.6;
#endif
#ifdef darken
	color.rgb = mix(color.rgb, vec4(FOG_COLOR).rgb, v_fog);
#endif
	gl_FragColor = color;
}
