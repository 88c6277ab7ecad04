#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec2 screenLightPos;
varying vec4 v_color;
varying vec2 v_texCoord0;

void main() {
	vec4 color = texture2D(u_texture, v_texCoord0) * v_color;
	color.rgb += 0.3 * (1.0 - smoothstep(0.0, 0.5, distance(v_texCoord0, screenLightPos)));
	gl_FragColor = color;
}
