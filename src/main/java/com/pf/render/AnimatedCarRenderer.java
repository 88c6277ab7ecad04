/*
 * Shader that draws renderables as animated sprite-sheet frames, picking the cell from the elapsed
 * time of the AnimationSpec carried in each renderable's userData. init compiles the program and
 * looks up uniform locations, and begin sets the camera matrix and the depth and cull state.
 * render sends per-instance values, redoing frame, tint and texture only when the material changes
 * and rebinding the mesh only when it differs. end unbinds and clears that cached state so the
 * next batch starts fresh.
 */
package com.pf.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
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
    RenderContext renderContext;
    public static int reusedCount;
    public static int renderCount;
    Mesh currentMesh;
    private Material lastMaterial;
    public int frameGrid = 4;

    @Override
    public final boolean canRender(Renderable instance) {
        return true;
    }

    @Override
    public final void dispose() {
        program.dispose();
    }

    @Override
    public final void begin(Camera camera, RenderContext context) {
        this.camera = camera;
        renderContext = context;
        program.begin();
        program.setUniformMatrix(projTransLoc, camera.combined);
        context.setDepthTest(GL20.GL_LESS);
        context.setCullFace(GL20.GL_BACK);
    }

    @Override
    public final void render(Renderable instance) {
        program.setUniformMatrix(worldTransLoc, instance.worldTransform);
        // Consecutive renderables sharing a material reuse the frame offset, tint and texture
        // already sent, so they all show the same cell.
        boolean refreshMaterial = lastMaterial != instance.material;
        if (refreshMaterial) {
            lastMaterial = instance.material;
            // instance.userData must be an AnimationSpec here.
            AnimationSpec spec = (AnimationSpec) instance.userData;
            // Pick the sprite-sheet cell for the elapsed time, clamped to the last cell.
            long elapsed = new Date().getTime() - spec.startTime.getTime();
            // With gridSize 4 and durationMs 1800, the sheet advances 12 cells over the duration
            // and adds an offset of 2. At 0 ms this gives frame 2 and at 900 ms frame 8; at 2100
            // ms it gives 14 + 2 = 16, which the clamp turns into 15.
            int frameIndex = (int) ((double) elapsed * ((spec.gridSize - 1) * spec.gridSize) / (float) spec.durationMs) + spec.gridSize / 2;
            if (frameIndex >= spec.gridSize * spec.gridSize) {
                frameIndex = spec.gridSize * spec.gridSize - 1;
            }
            int row = frameIndex / spec.gridSize;
            int column = frameIndex % spec.gridSize;
            // Frame 8 of a 4 by 4 sheet is row 2, column 0, giving offset (0, 0.5).
            program.setUniformf(offsetLoc, (float) column / spec.gridSize, (float) row / spec.gridSize);
            // The tint is the scene's ambient light scaled by 1.5 on a copy, so ambient 0.4
            // becomes 0.6; alpha is forced to 1.
            Color tint = ((ColorAttribute) RaceScreen.environment.get(ColorAttribute.AmbientLight)).color.cpy().mul(1.5f);
            program.setUniformf(colorLoc, tint.r, tint.g, tint.b, 1.0f);
            Texture texture = ((TextureAttribute) instance.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
            // Direct binding fixes the diffuse texture on unit 7; otherwise the sampler gets the
            // texture's position in boundTextures plus one.
            if (directBinding) {
                texture.bind(7);
                program.setUniformi(diffuseLoc, 7);
            } else {
                bindTexture(texture);
                program.setUniformi(diffuseLoc, boundTextures.indexOf(texture) + 1);
            }
        }
        // The mesh is rebound only when it changes, and the previous one is unbound first;
        // reusedCount counts the draws that skipped the rebind.
        if (currentMesh != instance.meshPart.mesh) {
            if (currentMesh != null) {
                currentMesh.unbind(program, attributeLocations.items);
            }
            currentMesh = instance.meshPart.mesh;
            currentMesh.bind(program, getAttributeLocations(instance));
        } else {
            reusedCount++;
        }
        renderCount++;
        instance.meshPart.mesh.render(program, instance.meshPart.primitiveType, instance.meshPart.offset, instance.meshPart.size, false);
    }

    @Override
    public final void init() {
        String vertexShader = Gdx.files.internal("shaders/anim-vert.glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/anim-frag.glsl").readString();
        program = new ShaderProgram(vertexShader, fragmentShader);
        if (!program.isCompiled()) {
            throw new com.badlogic.gdx.utils.GdxRuntimeException(program.getLog());
        }
        projTransLoc = program.getUniformLocation("u_projTrans");
        worldTransLoc = program.getUniformLocation("u_worldTrans");
        diffuseLoc = program.getUniformLocation("u_diffuseTexture");
        colorLoc = program.getUniformLocation("u_color");
        offsetLoc = program.getUniformLocation("u_offset");
    }

    @Override
    public final void end() {
        if (currentMesh != null) {
            currentMesh.unbind(program, attributeLocations.items);
            currentMesh = null;
        }
        // Clearing lastMaterial forces the first render of the next batch to resend frame, tint
        // and texture.
        lastMaterial = null;
        program.end();
        if (directBinding) {
            boundTextures.clear();
        }
    }
}
