#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_color;
varying vec2 v_texCoord0;
#ifdef detShadow
uniform sampler2D u_diffuseTexture;
uniform float u_notDiscard;
#endif

void main() {
#ifdef detShadow
	if (u_notDiscard < 0.5 && texture2D(u_diffuseTexture, v_texCoord0).a < 0.5) discard;
#endif
	gl_FragColor = u_color;
}
