#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform float u_simple;
varying vec2 v_texCoord0;
varying vec3 v_light;

void main() {
	gl_FragColor = vec4(texture2D(u_diffuseTexture, v_texCoord0).rgb * v_light, 1.0);
}
