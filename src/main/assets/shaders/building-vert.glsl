// BuildingShader: texture times colour, fog (darken). It gets no define for light or shadow,
// so colorL, directionL, ambient, u_NormalMatrix and the shadow pair stay unused.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_NormalMatrix;
uniform mat4 u_shadowTrans;
uniform vec3 colorL;
uniform vec3 directionL;
uniform vec4 ambient;
varying vec2 v_texCoord0;
#ifdef darken
uniform vec3 camPos;
varying float v_fog;
#endif

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	v_texCoord0 = a_texCoord0;
#ifdef darken
	v_fog = clamp(distance(pos.xyz, camPos) / 20000.0, 0.0, 1.0);
#endif
	gl_Position = u_projTrans * pos;
}
