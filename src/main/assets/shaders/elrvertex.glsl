// ElrRenderer: texture times u_diffuseColor, lit by u_lightDiffuse, the ambient cubemap
// (ambientCubemapFlag) and up to two directional and two point lights, with a specular spot.
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform vec3 u_cameraPosition;
uniform vec3 u_lightDiffuse;
uniform float ambientCubemapFlag;
uniform vec3 u_ambientCubemap[6];
uniform float numDirectionalLights;
uniform float numPointLights;
struct DirectionalLight { vec3 color; vec3 direction; };
struct PointLight { vec3 color; vec3 position; float intensity; };
uniform DirectionalLight u_dirLights[2];
uniform PointLight u_pointLights[2];
varying vec2 v_texCoord0;
varying vec3 v_light;
varying vec3 v_normal;
varying vec3 v_halfDir;

void main() {
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	vec3 n = normalize((u_worldTrans * vec4(a_normal, 0.0)).xyz);
	vec3 sq = n * n;
	vec3 positive = step(0.0, n);
	v_light = u_lightDiffuse + ambientCubemapFlag * (sq.x * mix(u_ambientCubemap[0], u_ambientCubemap[1], positive.x)
		+ sq.y * mix(u_ambientCubemap[2], u_ambientCubemap[3], positive.y)
		+ sq.z * mix(u_ambientCubemap[4], u_ambientCubemap[5], positive.z));
	for (int i = 0; i < 2; i++) {
		if (float(i) < numDirectionalLights)
			v_light += u_dirLights[i].color * max(dot(n, -u_dirLights[i].direction), 0.0);
		if (float(i) < numPointLights) {
			vec3 d = u_pointLights[i].position - pos.xyz;
			float d2 = dot(d, d);
			v_light += u_pointLights[i].color * u_pointLights[i].intensity * max(dot(n, d * inversesqrt(d2)), 0.0) / (1.0 + d2);
		}
	}
	v_texCoord0 = a_texCoord0;
	v_normal = n;
	v_halfDir = normalize(u_cameraPosition - pos.xyz) - u_dirLights[0].direction;
	gl_Position = u_projTrans * pos;
}
