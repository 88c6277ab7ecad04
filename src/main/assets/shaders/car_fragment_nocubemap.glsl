#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform sampler2D normalMap;
uniform sampler2D microflakeNMap;
uniform sampler2D riflesso;
uniform vec3 c_color;
uniform vec4 paintColor0;
uniform vec4 paintColorMid;
uniform vec4 paintColor2;
uniform vec4 flakeLayerColor;
uniform float glossLevel;
uniform float brightnessFactor;
uniform float normalPerturbation;
uniform float microflakePerturbation;
uniform float microflakePerturbationA;
varying vec2 v_texCoord0;
varying vec3 v_normal;
#ifdef shadow
uniform sampler2D u_shadowTexture;
uniform float shadowFLevel;
varying vec4 v_shadowPos;
#endif

void main() {
	vec3 color = texture2D(u_diffuseTexture, v_texCoord0).rgb * c_color;
	color = mix(color, texture2D(riflesso, v_texCoord0).rgb, glossLevel * 0.5);
#ifdef shadow
	vec3 s = v_shadowPos.xyz / v_shadowPos.w * 0.5 + 0.5;
	if (texture2D(u_shadowTexture, s.xy).r < s.z - 0.005) color *= 1.0 - 0.4 * shadowFLevel;
#endif
	gl_FragColor = vec4(color, 1.0);
}
