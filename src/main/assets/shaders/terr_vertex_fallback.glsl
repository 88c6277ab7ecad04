// TerrainRenderer: the ground texture (fractional part of a_texCoord0), light from above
// (luce), shadow map (shadow), fog (darken). u_signTexture and u_simple are declared for the
// Java side.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec2 v_texCoord0;
varying vec3 v_light;
#ifdef luce
uniform mat4 u_NormalMatrix;
uniform vec3 colorL;
uniform vec3 directionL;
uniform vec4 ambient;
#endif
#ifdef shadow
uniform mat4 u_shadowTrans;
varying vec4 v_shadowPos;
#endif
#ifdef darken
uniform vec3 camPos;
varying float v_fog;
#endif

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	v_texCoord0 = fract(a_texCoord0);
	v_light = vec3(1.0);
#ifdef luce
	v_light = ambient.rgb + colorL * max(-directionL.y, 0.0);
#endif
#ifdef shadow
	v_shadowPos = u_shadowTrans * pos;
#endif
#ifdef darken
	v_fog = clamp(distance(pos.xyz, camPos) / 20000.0, 0.0, 1.0);
#endif
	gl_Position = u_projTrans * pos;
}
