// AnimatedCarRenderer: one cell of a 4x4 sprite sheet (u_offset picks it), times u_color.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform vec2 u_offset;
varying vec2 v_texCoord0;

void main() {
	v_texCoord0 = a_texCoord0 * 0.25 + u_offset;
	gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
