// ShadowRenderer: the depth seen from the light, written into red (read back by the shadow
// lookups of the other shaders); detShadow cuts transparent texels as occ-frag.glsl does.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec2 v_texCoord0;

void main() {
	v_texCoord0 = a_texCoord0;
	gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
