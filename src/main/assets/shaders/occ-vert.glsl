// OcclusionRenderer: plain u_color; with detShadow, texels the diffuse texture leaves
// transparent are cut unless u_notDiscard is set.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec2 v_texCoord0;

void main() {
	v_texCoord0 = a_texCoord0;
	gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
