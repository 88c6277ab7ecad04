/*
 * Stand-in for libGDX's AndroidGL20 (gdx-backend-android's OpenGL ES 2.0 binding): a GL20 that draws
 * nothing and answers what libGDX asks of a GPU: fresh ids from glGen*, glCreate* and the location
 * queries, success for compile and link status, a complete framebuffer, an OpenGL ES 2.0 phone's
 * sizes from glGetIntegerv. Every other call does nothing and answers 0, false or "".
 */
package com.badlogic.gdx.backends.android;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.graphics.GL20;

final class AndroidGL20 {
	private AndroidGL20 () {
	}

	static GL20 create () {
		final AtomicInteger ids = new AtomicInteger();
		return (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glGenBuffer": case "glGenTexture": case "glGenFramebuffer": case "glGenRenderbuffer":
			// Uniform and attribute locations come from the same counter as object ids, so a name
			// the shader lacks still gets a positive location, unlike OpenGL ES, which gives -1
			// for it.
			case "glCreateProgram": case "glCreateShader": case "glGetUniformLocation": case "glGetAttribLocation":
				return ids.incrementAndGet();
			case "glGenBuffers": case "glGenTextures": case "glGenFramebuffers": case "glGenRenderbuffers":
				for (int i = 0; i < (Integer)args[0]; i++)
					((IntBuffer)args[1]).put(((IntBuffer)args[1]).position() + i, ids.incrementAndGet());
				return null;
			case "glGetShaderiv": case "glGetProgramiv": {
				final int pname = (Integer)args[1];
				((IntBuffer)args[2]).put(((IntBuffer)args[2]).position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
				return null;
			}
			case "glGetIntegerv":
				integer((Integer)args[0], (IntBuffer)args[1]);
				return null;
			case "glCheckFramebufferStatus":
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			case "glGetString":
				return (Integer)args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
			case "toString":
				return "GL20 stand-in";
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			}
			final Class<?> type = method.getReturnType();
			if (type == int.class) return 0;
			if (type == float.class) return 0f;
			if (type == boolean.class) return false;
			return type == String.class ? "" : null;
		});
	}

	private static void integer (final int pname, final IntBuffer out) {
		final int at = out.position();
		switch (pname) {
		case GL20.GL_VIEWPORT:
			out.put(at, 0).put(at + 1, 0).put(at + 2, 1280).put(at + 3, 720);
			return;
		case GL20.GL_MAX_VIEWPORT_DIMS:
			out.put(at, 4096).put(at + 1, 4096);
			return;
		case GL20.GL_MAX_TEXTURE_SIZE: case GL20.GL_MAX_RENDERBUFFER_SIZE:
			out.put(at, 4096);
			return;
		case GL20.GL_MAX_TEXTURE_IMAGE_UNITS: case GL20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS: case GL20.GL_MAX_VERTEX_ATTRIBS:
		case GL20.GL_MAX_VARYING_VECTORS:
			out.put(at, 16);
			return;
		case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
			out.put(at, 32);
			return;
		case GL20.GL_MAX_VERTEX_UNIFORM_VECTORS: case GL20.GL_MAX_FRAGMENT_UNIFORM_VECTORS:
			out.put(at, 256);
			return;
		// A parameter not listed above reads 0 here, where a device reports its own value.
		default:
			out.put(at, 0);
		}
	}
}
