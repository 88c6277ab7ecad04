// CarShader: the car's texture tinted by c_color, with a touch of reflection (riflesso) and
// the near shadow map (shadow). The paint and flake uniforms are declared for the Java side.
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_worldTransI;
uniform mat4 cam_pos;
varying vec2 v_texCoord0;
varying vec3 v_normal;
#ifdef shadow
uniform mat4 u_shadowTrans;
varying vec4 v_shadowPos;
#endif

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	v_texCoord0 = a_texCoord0;
	v_normal = (u_worldTrans * vec4(a_normal, 0.0)).xyz;
#ifdef shadow
	v_shadowPos = u_shadowTrans * pos;
#endif
	gl_Position = u_projTrans * pos;
}
