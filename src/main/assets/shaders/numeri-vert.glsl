// NumeriRenderer: one cell of the numbers sheet, 10 columns by 2 rows; u_x1 is the column
// (Car.setGear / setPitStop) and u_y1 the row (0 for setGear, 1 for setPitStop).
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform float u_x1;
uniform float u_y1;
varying vec2 v_texCoord0;

void main() {
	v_texCoord0 = (a_texCoord0 + vec2(u_x1, u_y1)) / vec2(10.0, 2.0);
	gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
