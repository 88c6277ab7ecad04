/*
 * Static cache in front of libGDX GL calls: most setters compare the requested values with the
 * last ones they sent, call the GL function only when something differs, and then store the new
 * values. Capabilities are tracked in two lists, so enable and disable requests for the same cap
 * move it between them. All state is static and shared across callers. setActiveTexture is the one
 * setter with no cache.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.List;

// Remembers the last GL state set and skips calls that would not change it.
public final class GlStateCache {
    /**
     * Fields start at zero or false, the depth mask at GL's true, so a first request for exactly those
     * values makes no GL call.
     * Every GL state change has to go through this class, or the cache goes stale.
     */
    private static int cullFace;
    private static int stencilFunc;
    private static int stencilRef;
    private static int stencilMask;
    private static int stencilFail;
    private static int stencilDepthFail;
    private static int stencilDepthPass;
    private static int depthFunc;
    private static float clearAlpha;
    private static float clearRed;
    private static float clearGreen;
    private static float clearBlue;
    private static boolean depthMask = true;
    private static float depthNear;
    private static float depthFar;
    private static int blendSrc;
    private static int blendDst;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static List<Integer> enabledCaps = new ArrayList<Integer>();
    private static List<Integer> disabledCaps = new ArrayList<Integer>();

    public static void setStencilAlways() {
        // Only function ALWAYS with reference 0 and mask 255 can be set through here; since
        // stencilFunc starts at 0 and ALWAYS is not zero, the first call always reaches GL.
        if (stencilFunc != GL20.GL_ALWAYS || stencilRef != 0 || stencilMask != 255) {
            stencilFunc = GL20.GL_ALWAYS;
            stencilRef = 0;
            stencilMask = 255;
            Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 0, 255);
        }
    }

    public static void setDepthRange(float near, float far) {
        if (depthNear != near || depthFar != far) {
            depthNear = near;
            depthFar = far;
            Gdx.gl.glDepthRangef(near, far);
        }
    }

    public static void setClearColor(float red, float green, float blue, float alpha) {
        if (clearAlpha != alpha || clearRed != red || clearGreen != green || clearBlue != blue) {
            clearAlpha = alpha;
            clearRed = red;
            clearGreen = green;
            clearBlue = blue;
            Gdx.gl.glClearColor(red, green, blue, alpha);
        }
    }

    public static void setCullFace(int face) {
        if (cullFace != face) {
            cullFace = face;
            Gdx.gl.glCullFace(face);
        }
    }

    public static void setBlendFunc(int src, int dst) {
        if (blendSrc != src || blendDst != dst) {
            blendSrc = src;
            blendDst = dst;
            Gdx.gl.glBlendFunc(src, dst);
        }
    }

    public static void setViewport(int x, int y, int width, int height) {
        // Two calls of setViewport(0, 0, 800, 600) in a row issue one glViewport; changing any of
        // the four values issues another.
        if (viewportX != x || viewportY != y || viewportWidth != width || viewportHeight != height) {
            viewportX = x;
            viewportY = y;
            viewportWidth = width;
            viewportHeight = height;
            Gdx.gl.glViewport(x, y, width, height);
        }
    }

    public static void setDepthMask(boolean enabled) {
        if (depthMask != enabled) {
            depthMask = enabled;
            Gdx.gl.glDepthMask(enabled);
        }
    }

    public static void setDepthFunc(int func) {
        if (depthFunc != func) {
            depthFunc = func;
            Gdx.gl.glDepthFunc(func);
        }
    }

    public static void setActiveTexture(int texture) {
        // Always forwarded to GL; the active unit is not cached.
        Gdx.gl.glActiveTexture(texture);
    }

    public static void setStencilOp(int op) {
        // Only the depth-fail action varies; stencil-fail and depth-pass are fixed at KEEP, and
        // since KEEP is not zero the first call always reaches GL.
        if (stencilFail != GL20.GL_KEEP || stencilDepthFail != op || stencilDepthPass != GL20.GL_KEEP) {
            stencilFail = GL20.GL_KEEP;
            stencilDepthFail = op;
            stencilDepthPass = GL20.GL_KEEP;
            Gdx.gl.glStencilOp(GL20.GL_KEEP, op, GL20.GL_KEEP);
        }
    }

    public static void enableCap(int cap) {
        // A cap that is in neither list always reaches GL on its first request, whatever GL's own
        // default is; a repeated request is a no-op.
        if (!enabledCaps.contains(cap)) {
            enabledCaps.add(Integer.valueOf(cap));
            if (disabledCaps.contains(cap)) {
                // remove is given an Integer object so it removes that value; remove with a bare
                // int would remove by index instead.
                disabledCaps.remove(new Integer(cap));
            }
            Gdx.gl.glEnable(cap);
        }
    }

    public static void disableCap(int cap) {
        if (!disabledCaps.contains(cap)) {
            disabledCaps.add(Integer.valueOf(cap));
            if (enabledCaps.contains(cap)) {
                enabledCaps.remove(new Integer(cap));
            }
            // Mirrors enableCap, moving the cap from the enabled list to the disabled one.
            Gdx.gl.glDisable(cap);
        }
    }
}
