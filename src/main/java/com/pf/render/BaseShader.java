package com.pf.render;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.p;

import java.util.ArrayList;
import java.util.List;

public class BaseShader {
	
	public static int bindCount;
	public static List<Object> boundTextures = new ArrayList<Object>();
	public static int nextSlot = 0;
	public static int maxBoundTextures = 10;
	public static boolean directBinding = false;
	public static boolean fogEnabled = true;
	public static String fogColor = "0.3,0.3,0.9,1";
	public static String fogColorAlt = "0.3,0.2,0.8,1";
	
	// Texture units are handed out in order and reused round-robin once all are taken.
	protected static void bindTexture(Object o) {
		// Units are index + 1, so unit 0 is never used. Example: with all 10 entries taken and
		// nextSlot 0, a new texture replaces entry 0, binds to unit 1, and nextSlot becomes 1. A
		// texture already listed is not bound again.
		if(!boundTextures.contains(o)) {
			bindCount++;
			if(boundTextures.size() < maxBoundTextures) {
				boundTextures.add(o);
			} else {
				boundTextures.set(nextSlot, o);
				nextSlot++;
				if(nextSlot >= maxBoundTextures) nextSlot = 0;
			}
			if(o instanceof Texture) ((Texture)o).a(boundTextures.indexOf(o) + 1);
			if(o instanceof Cubemap) ((Cubemap)o).a(boundTextures.indexOf(o) + 1);
		}
	}
	
	protected ShaderProgram program;
	protected final IntArray indexArray = new IntArray();
	private int[] cachedIndices = null;
	public boolean cacheEnabled = true;

	protected final int[] getTextureIndices(Renderable renderable) {
		// Once cached, the first result is returned for every renderable, so with caching on all
		// meshes must share one attribute layout.
		if(cachedIndices != null && cacheEnabled) return cachedIndices;
		final p indices = new p();
		final VertexAttributes attributes = renderable.b.e();
		final int c = attributes.a();
		for(int i=0; i<c; i++) {
			VertexAttribute attr = attributes.b(i);
			int location = program.b(attr.f);
			// Attributes the program does not declare get no entry.
			if(location >= 0) {
				indices.a(attr.g(), location);
			}
		}
		indexArray.b = 0;
		for(int i=0, n=attributes.a(); i<n; i++) {
			indexArray.a(indices.a(attributes.b(i).g()));
		}
		if(cacheEnabled) {
			cachedIndices = indexArray.a;
		}
		return indexArray.a;
	}
}
