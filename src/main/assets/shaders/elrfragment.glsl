#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform vec3 u_diffuseColor;
uniform vec3 u_specularColor;
uniform float u_shininess;
uniform float specularFlag;
uniform float u_specularFlag;
uniform sampler2D u_specularTexture;
uniform float u_noiseSpec;
varying vec2 v_texCoord0;
varying vec3 v_light;
varying vec3 v_normal;
varying vec3 v_halfDir;

void main() {
	vec4 color = texture2D(u_diffuseTexture, v_texCoord0) * vec4(u_diffuseColor * v_light, 1.0);
	vec3 spec = specularFlag * u_specularColor * pow(max(dot(normalize(v_normal), normalize(v_halfDir)), 0.0), u_shininess);
	if (u_specularFlag > 0.5) spec *= texture2D(u_specularTexture, v_texCoord0).rgb;
	gl_FragColor = vec4(color.rgb + spec, color.a);
}
