// FastTerrainRenderer: the ground texture (fractional part of a_texCoord0) lit from above.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_NormalMatrix;
uniform vec3 colorL;
uniform vec3 directionL;
uniform vec4 ambient;
varying vec2 v_texCoord0;
varying vec3 v_light;

void main() {
	v_texCoord0 = fract(a_texCoord0);
	v_light = ambient.rgb + colorL * max(-directionL.y, 0.0);
	gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
