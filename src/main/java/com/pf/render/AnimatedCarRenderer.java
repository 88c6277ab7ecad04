package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.a.b;
import com.badlogic.gdx.graphics.g3d.a.g;
import com.badlogic.gdx.graphics.g3d.f.k;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.pf.track.RaceScreen;

import java.util.Date;

public final class AnimatedCarRenderer extends BaseShader implements Shader {
    int projTransLoc;
    int worldTransLoc;
    int diffuseLoc;
    int colorLoc;
    int offsetLoc;
    Camera camera;
    k renderContext;
    public static int reusedCount;
    public static int renderCount;
    Mesh currentMesh;
    private Material lastInstance;
    public int frameGrid = 4;

    @Override
    public final boolean canRender(Renderable instance) {
        return true;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final void begin(Camera camera, k context) {
        this.camera = camera;
        renderContext = context;
        program.c();
        program.a(projTransLoc, camera.f);
        context.a(513);
        context.b(1029);
    }

    @Override
    public final void render(Renderable instance) {
        program.a(worldTransLoc, instance.a);
        // Frame, tint and texture are recomputed only when the material changes. Renderables that
        // share a material in a row reuse the first one's frame.
        boolean refreshMaterial = lastInstance != instance.f;
        if (refreshMaterial) {
            lastInstance = instance.f;
            // instance.j must be an AnimationSpec here.
            AnimationSpec spec = (AnimationSpec) instance.j;
            // Pick the sprite-sheet cell for the elapsed time, clamped to the last cell.
            long elapsed = new Date().getTime() - spec.startTime.getTime();
            // Starts at gridSize/2. With gridSize 4 and 1800 ms, 0 ms gives cell 2, 900 ms gives
            // 8, 1800 ms gives 14, and from 1950 ms on the clamp holds 15.
            int frameIndex = (int) ((double) elapsed * ((spec.gridSize - 1) * spec.gridSize) / (float) spec.durationMs) + spec.gridSize / 2;
            if (frameIndex >= spec.gridSize * spec.gridSize) {
                frameIndex = spec.gridSize * spec.gridSize - 1;
            }
            int row = frameIndex / spec.gridSize;
            int column = frameIndex % spec.gridSize;
            // Example: cell 6 with gridSize 4 is row 1, column 2, so the offset is (0.5, 0.25).
            program.a(offsetLoc, (float) column / spec.gridSize, (float) row / spec.gridSize);
            Color tint = ((b) RaceScreen.environment.a(b.g)).j.b().a(1.5f);
            program.a(colorLoc, tint.u, tint.v, tint.w, 1.0f);
            Texture texture = ((g) instance.f.a(g.b)).g.a;
            if (directBinding) {
                // Direct binding uses the fixed unit 7. Otherwise the sampler gets the texture's
                // position in boundTextures plus one.
                texture.a(7);
                program.a(diffuseLoc, 7);
            } else {
                bindTexture(texture);
                program.a(diffuseLoc, boundTextures.indexOf(texture) + 1);
            }
        }
        if (currentMesh != instance.b) {
            // Unbind the previous mesh before binding another. reusedCount counts the draws that
            // skip this.
            if (currentMesh != null) {
                currentMesh.b(program, indexArray.a);
            }
            currentMesh = instance.b;
            currentMesh.a(program, getTextureIndices(instance));
        } else {
            reusedCount++;
        }
        renderCount++;
        instance.b.a(program, instance.e, instance.c, instance.d, false);
    }

    @Override
    public final void init() {
        String vertexShader = Gdx.e.b("shaders/anim-vert.glsl").o();
        String fragmentShader = Gdx.e.b("shaders/anim-frag.glsl").o();
        program = new ShaderProgram(vertexShader, fragmentShader);
        if (!program.b()) {
            throw new com.badlogic.gdx.utils.m(program.a());
        }
        projTransLoc = program.c("u_projTrans");
        worldTransLoc = program.c("u_worldTrans");
        diffuseLoc = program.c("u_diffuseTexture");
        colorLoc = program.c("u_color");
        offsetLoc = program.c("u_offset");
    }

    @Override
    public final void end() {
        if (currentMesh != null) {
            currentMesh.b(program, indexArray.a);
            currentMesh = null;
        }
        // Cleared so the first render after the next begin reloads the material uniforms.
        lastInstance = null;
        ShaderProgram.d();
        if (directBinding) {
            boundTextures.clear();
        }
    }
}
