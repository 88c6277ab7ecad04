// NitroRenderer: one frame of the 11x11 flame sheet; u_x1 and u_y1 are the frame's corner.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform float u_x1;
uniform float u_y1;
varying vec2 v_texCoord0;

void main() {
	v_texCoord0 = a_texCoord0 / 11.0 + vec2(u_x1, u_y1);
	gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
