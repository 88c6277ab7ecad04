/*
 * Base for the renderer's libGDX shaders: it keeps a static table that maps texture objects to
 * texture units, builds the attribute-location array that Mesh.bind needs, and reads light lists
 * out of an Environment. Subclasses compile program in init, call getAttributeLocations when they
 * switch meshes, and call bindTexture before setting a sampler uniform to the object's table index
 * plus one. The table, the counters and the fog settings are static, so every shader instance
 * shares them, and a texture's unit assignment holds across different shader classes.
 */
package com.pf.render;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import java.util.ArrayList;
import java.util.List;

public class BaseShader {
	
	/**
	 * Counts the calls to bindTexture that actually bind an object not already in the table;
	 * nothing here resets it.
	 */
	public static int bindCount;
	public static List<Object> boundTextures = new ArrayList<Object>();
	public static int nextSlot = 0;
	/**
	 * Table capacity. Table index i maps to texture unit i + 1, so with 10 the table uses units 1
	 * to 10 and never hands out unit 0.
	 */
	public static int maxBoundTextures = 10;
	public static boolean directBinding = false;
	public static boolean fogEnabled = true;
	/**
	 * Subclasses paste these strings verbatim after "#define FOG_COLOR" when they compile in init,
	 * so a change made after init does not reach an already compiled program.
	 */
	public static String fogColor = "0.3,0.3,0.9,1";
	public static String fogColorAlt = "0.3,0.2,0.8,1";
	
	// Texture units are handed out in order and reused round-robin once all are taken.
	protected static void bindTexture(Object o) {
		// An object already in the table is assumed to still be on its unit and is not bound
		// again. Example with capacity 10: the eleventh new texture overwrites index 0, binds to
		// unit 1, and moves nextSlot to 1.
		if(!boundTextures.contains(o)) {
			bindCount++;
			if(boundTextures.size() < maxBoundTextures) {
				boundTextures.add(o);
			} else {
				boundTextures.set(nextSlot, o);
				nextSlot++;
				if(nextSlot >= maxBoundTextures) nextSlot = 0;
			}
			if(o instanceof Texture) ((Texture)o).bind(boundTextures.indexOf(o) + 1);
			if(o instanceof Cubemap) ((Cubemap)o).bind(boundTextures.indexOf(o) + 1);
		}
	}
	
	protected ShaderProgram program;
	protected final IntArray attributeLocations = new IntArray();
	private int[] cachedLocations = null;
	public boolean cacheEnabled = true;

	protected final int[] getAttributeLocations(Renderable renderable) {
		// Once an array is cached, it is returned for every later renderable without looking at
		// that renderable's mesh, so with caching on every mesh drawn through one shader must
		// share one vertex layout.
		if(cachedLocations != null && cacheEnabled) return cachedLocations;
		final IntIntMap locationByKey = new IntIntMap();
		final VertexAttributes attributes = renderable.meshPart.mesh.getVertexAttributes();
		final int c = attributes.size();
		for(int i=0; i<c; i++) {
			VertexAttribute attr = attributes.get(i);
			int location = program.getAttributeLocation(attr.alias);
			if(location >= 0) {
				locationByKey.put(attr.getKey(), location);
			}
		}
		// The result holds one location per vertex attribute in mesh order, with -1 where the
		// program has no input of that name, which is the layout Mesh.bind takes.
		attributeLocations.size = 0;
		for(int i=0, n=attributes.size(); i<n; i++) {
			attributeLocations.add(locationByKey.get(attributes.get(i).getKey(), -1));
		}
		if(cacheEnabled) {
			cachedLocations = attributeLocations.items;
		}
		return attributeLocations.items;
	}

	// Shader.compareTo: these shaders set no order among themselves.
	public int compareTo(Shader other) {
		return 0;
	}

	// An Environment keeps its lights in these attributes; one without the attribute has no lights.
	protected static Array<DirectionalLight> directionalLights(Environment environment) {
		final DirectionalLightsAttribute lights = (DirectionalLightsAttribute) environment.get(DirectionalLightsAttribute.Type);
		return lights == null ? new Array<DirectionalLight>() : lights.lights;
	}

	protected static Array<PointLight> pointLights(Environment environment) {
		final PointLightsAttribute lights = (PointLightsAttribute) environment.get(PointLightsAttribute.Type);
		return lights == null ? new Array<PointLight>() : lights.lights;
	}
}
