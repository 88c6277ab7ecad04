// OceanRenderer: flat u_color water that waves with tempo (not with simple), lit from above
// by the first light (luce), with fog (darken).
attribute vec3 a_position;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform float tempo;
varying vec3 v_light;
#ifdef luce
uniform mat4 u_NormalMatrix;
uniform vec3 colorL;
uniform vec3 directionL;
uniform vec4 ambient;
#endif
#ifdef darken
uniform vec3 camPos;
varying float v_fog;
#endif

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
#ifndef simple
	pos.y += 2.0 * sin(tempo * 0.002 + pos.x * 0.01 + pos.z * 0.01);
#endif
	v_light = vec3(1.0);
#ifdef luce
	v_light = ambient.rgb + colorL * max(-directionL.y, 0.0);
#endif
#ifdef darken
	v_fog = clamp(distance(pos.xyz, camPos) / 20000.0, 0.0, 1.0);
#endif
	gl_Position = u_projTrans * pos;
}
