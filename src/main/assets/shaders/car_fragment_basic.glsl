// CarShader's fallback: the car's texture tinted by c_color.
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;
uniform vec3 c_color;
varying vec2 v_texCoord0;

void main() {
	gl_FragColor = vec4(texture2D(u_diffuseTexture, v_texCoord0).rgb * c_color, 1.0);
}
