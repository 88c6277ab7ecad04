// CarShaderRenderer: texture times u_color and c_color, lit by the first light (luce), with
// the near shadow map (shadow).
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec2 v_texCoord0;
varying vec3 v_light;
#ifdef luce
uniform mat4 u_NormalMatrix;
uniform mat4 u_NormalMatMatrix;
uniform vec3 colorL;
uniform vec3 directionL;
uniform vec4 ambient;
uniform vec3 sunPoint;
#endif
#ifdef shadow
uniform mat4 u_shadowTrans;
varying vec4 v_shadowPos;
#endif

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	v_texCoord0 = a_texCoord0;
	v_light = vec3(1.0);
#ifdef luce
	vec3 n = normalize((u_NormalMatMatrix * vec4(a_normal, 0.0)).xyz);
	v_light = ambient.rgb + colorL * max(dot(n, -directionL), 0.0);
#endif
#ifdef shadow
	v_shadowPos = u_shadowTrans * pos;
#endif
	gl_Position = u_projTrans * pos;
}
