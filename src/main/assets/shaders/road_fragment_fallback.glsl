#ifdef GL_ES
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
#endif
uniform sampler2D u_diffuseTexture;
uniform sampler2D u_signTexture;
uniform float u_simple;
uniform vec3 u_pShadow1a, u_pShadow2a, u_pShadow3a, u_pShadow4a, u_pShadow5a, u_pShadow6a;
uniform vec3 u_pShadow1b, u_pShadow2b, u_pShadow3b, u_pShadow4b, u_pShadow5b, u_pShadow6b;
varying vec2 v_texCoord0;
varying vec2 v_texCoord1;
varying vec2 v_ground;
varying vec3 v_light;
#ifdef shadow
uniform sampler2D u_shadowTexture;
uniform float shadowFLevel;
varying vec4 v_shadowPos;
#endif
#ifdef darken
varying float v_fog;
#endif

// 0.6 within a car's blob (around the line from a to b), else 1
float blob(vec3 a, vec3 b) {
	vec2 ab = b.xz - a.xz;
	float t = clamp(dot(v_ground - a.xz, ab) / max(dot(ab, ab), 0.0001), 0.0, 1.0);
	return distance(v_ground, a.xz + t * ab) < 0.3 * length(ab) ? 0.6 : 1.0;
}

void main() {
	vec4 color = texture2D(u_diffuseTexture, v_texCoord0);
	if (u_simple < 0.5) {
		vec4 marks = texture2D(u_signTexture, v_texCoord1);
		color.rgb = mix(color.rgb, marks.rgb, marks.a);
	}
	color.rgb *= v_light * min(min(min(blob(u_pShadow1a, u_pShadow1b), blob(u_pShadow2a, u_pShadow2b)),
		min(blob(u_pShadow3a, u_pShadow3b), blob(u_pShadow4a, u_pShadow4b))),
		min(blob(u_pShadow5a, u_pShadow5b), blob(u_pShadow6a, u_pShadow6b)));
#ifdef shadow
	vec3 s = v_shadowPos.xyz / v_shadowPos.w * 0.5 + 0.5;
	if (texture2D(u_shadowTexture, s.xy).r < s.z - 0.005) color.rgb *= 1.0 - 0.4 * shadowFLevel;
#endif
#ifdef darken
	color.rgb = mix(color.rgb, vec4(FOG_COLOR).rgb, v_fog);
#endif
	gl_FragColor = color;
}
