#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform sampler2D u_refTexture;
uniform vec4 u_color;
uniform vec3 c_color;
varying vec2 v_texCoord0;
varying vec3 v_light;
#ifdef shadow
uniform sampler2D u_shadowTexture;
uniform float shadowFLevel;
varying vec4 v_shadowPos;
#endif

void main() {
	vec4 color = texture2D(u_diffuseTexture, v_texCoord0) * u_color * vec4(c_color, 1.0);
	color.rgb = mix(color.rgb, texture2D(u_refTexture, v_texCoord0).rgb, 0.2) * v_light;
#ifdef shadow
	vec3 s = v_shadowPos.xyz / v_shadowPos.w * 0.5 + 0.5;
	if (texture2D(u_shadowTexture, s.xy).r < s.z - 0.005) color.rgb *= 1.0 - 0.4 * shadowFLevel;
#endif
	gl_FragColor = color;
}
