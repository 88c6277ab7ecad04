/*
 * Shader for car bodies with optional lighting and shadow features, chosen when the program is
 * built. The constructor sets the shadow flag, and the two-argument form also selects dual-texture
 * sources; init then prepends matching defines, compiles, and looks up uniforms, fetching shadow
 * and lighting locations only under their flags. begin sends per-batch camera, shadow and sun
 * values. render sends each car's tint and transforms and resends light, ambient and diffuse
 * texture only when the material changes, and end unbinds the mesh and resets the material cache.
 * lightingEnabled is static and so is shared by every instance.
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
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pf.track.Car;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

public final class CarShaderRenderer extends BaseShader implements Shader {
    int projTransLoc;
    int worldTransLoc;
    int diffuseLoc;
    int colorLoc;
    int tintLoc;
    int shadowTexLoc;
    int shadowTransLoc;
    int refTextureLoc;
    int normalMatrixLoc;
    int lightColorLoc;
    int lightDirLoc;
    int ambientLoc;
    int sunPointLoc;
    int shadowLevelLoc;
    int normalMatMatrixLoc;
    public boolean dualTexture = false;
    public boolean shadow;
    public static boolean lightingEnabled = true;
    public static boolean debugEnabled = false;
    private boolean antialias;
    Camera camera;
    RenderContext renderContext;
    public static int reusedCount;
    public static int renderCount;
    Mesh currentMesh;
    private Material lastMaterial;

    @Override
    public final boolean canRender(Renderable instance) {
        return true;
    }

    @Override
    public final void dispose() {
        program.dispose();
    }

    public CarShaderRenderer(boolean shadowEnabled) {
        shadow = shadowEnabled;
    }

    /**
     * The byte is ignored; this form only selects the dual-texture shader files.
     */
    public CarShaderRenderer(boolean shadowEnabled, byte dummy) {
        shadow = shadowEnabled;
        dualTexture = true;
    }

    @Override
    public final void begin(Camera camera, RenderContext context) {
        this.camera = camera;
        renderContext = context;
        program.begin();
        // The shadow matrix and textures are sent only when shadows are on and a near shadow
        // camera exists; otherwise those uniforms keep whatever the program last held.
        if (shadow && ShadowRenderer.getNearShadowCamera() != null) {
            program.setUniformMatrix(shadowTransLoc, ShadowRenderer.getNearShadowCamera().combined);
            // Direct binding puts the shadow texture on unit 7 and the scene texture on unit 6,
            // each only when non-null, leaving unit 5 for the diffuse texture set in render.
            if (directBinding) {
                if (TrackBuilder.shadowTextureA != null) {
                    TrackBuilder.shadowTextureA.bind(7);
                    program.setUniformi(shadowTexLoc, 7);
                }
                if (TrackBuilder.sceneTexture != null) {
                    TrackBuilder.sceneTexture.bind(6);
                    program.setUniformi(refTextureLoc, 6);
                }
            } else {
                // Here each texture's sampler is its position in boundTextures plus one.
                bindTexture(TrackBuilder.shadowTextureA);
                program.setUniformi(shadowTexLoc, boundTextures.indexOf(TrackBuilder.shadowTextureA) + 1);
                bindTexture(TrackBuilder.sceneTexture);
                program.setUniformi(refTextureLoc, boundTextures.indexOf(TrackBuilder.sceneTexture) + 1);
            }
        }
        if (shadow) {
            // The shadow level is sent whenever shadows are on, even without a shadow camera.
            program.setUniformf(shadowLevelLoc, RoadRenderer.shadowBlend);
        }
        program.setUniformMatrix(projTransLoc, camera.combined);
        if (lightingEnabled) {
            // Inverse transpose of the camera projection, built on a copy so the camera's own
            // matrix is unchanged.
            program.setUniformMatrix(normalMatrixLoc, camera.projection.cpy().tra().inv());
            // The sun sits at a fixed offset from the camera: a camera at (0, 5, 0) gives (10, 5,
            // 10).
            Vector3 sunPoint = camera.position.cpy().add(10.0f, 0.0f, 10.0f);
            program.setUniformf(sunPointLoc, sunPoint);
        }
        // Unlike the animated shader's GL_LESS, equal depths pass here.
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setCullFace(GL20.GL_BACK);
    }

    @Override
    public final void end() {
        if (currentMesh != null) {
            currentMesh.unbind(program, attributeLocations.items);
            currentMesh = null;
        }
        lastMaterial = null;
        program.end();
        if (directBinding) {
            boundTextures.clear();
        }
    }

    @Override
    public final void init() {
        // With dualTexture set, the names gain a -dual suffix, as in
        // shaders/basic-car-vert-dual.glsl.
        String vertexShader = Gdx.files.internal("shaders/basic-car-vert" + (dualTexture ? "-dual" : "") + ".glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/basic-car-frag" + (dualTexture ? "-dual" : "") + ".glsl").readString();
        // Feature defines prepended to both shader sources.
        String preamble = "";
        if (lightingEnabled) {
            preamble = preamble + "#define luce = 1;\n";
        }
        if (shadow) {
            preamble = preamble + "#define shadow = 1;\n";
        }
        if (antialias) {
            preamble = preamble + "#define u_antialias = 1;\n";
        }
        // The same preamble goes in front of both stages, so both see the same defines.
        program = new ShaderProgram(preamble + vertexShader, preamble + fragmentShader);
        if (!program.isCompiled()) {
            throw new com.badlogic.gdx.utils.GdxRuntimeException(program.getLog());
        }
        projTransLoc = program.getUniformLocation("u_projTrans");
        worldTransLoc = program.getUniformLocation("u_worldTrans");
        diffuseLoc = program.getUniformLocation("u_diffuseTexture");
        colorLoc = program.getUniformLocation("u_color");
        refTextureLoc = program.getUniformLocation("u_refTexture");
        tintLoc = program.getUniformLocation("c_color");
        // begin and render test the same flags before using these locations, so the flags must
        // keep their init-time values for the life of the program.
        if (shadow) {
            shadowTransLoc = program.getUniformLocation("u_shadowTrans");
        }
        if (shadow) {
            shadowTexLoc = program.getUniformLocation("u_shadowTexture");
        }
        if (shadow) {
            shadowLevelLoc = program.getUniformLocation("shadowFLevel");
        }
        if (lightingEnabled) {
            normalMatrixLoc = program.getUniformLocation("u_NormalMatrix");
        }
        if (lightingEnabled) {
            lightColorLoc = program.getUniformLocation("colorL");
        }
        if (lightingEnabled) {
            lightDirLoc = program.getUniformLocation("directionL");
        }
        if (lightingEnabled) {
            ambientLoc = program.getUniformLocation("ambient");
        }
        if (lightingEnabled) {
            sunPointLoc = program.getUniformLocation("sunPoint");
        }
        if (lightingEnabled) {
            normalMatMatrixLoc = program.getUniformLocation("u_NormalMatMatrix");
        }
    }

    @Override
    public final void render(Renderable instance) {
        try {
            // Refresh is keyed on the material only. Lights and ambient come from instance.environment, so a
            // new environment with the same material keeps the earlier light values.
            boolean needsRefresh = lastMaterial != instance.material;
            // instance.userData must be a Car. Tint, world transform and normal matrix are sent for every
            // renderable.
            Car car = (Car) instance.userData;
            // Per-car values go out on every draw, even when the material is unchanged, so cars
            // sharing a material still get their own body colour and placement.
            program.setUniformf(tintLoc, car.bodyColor.r, car.bodyColor.g, car.bodyColor.b);
            program.setUniformMatrix(worldTransLoc, instance.worldTransform);
            if (lightingEnabled) {
                // Normals use the inverse transpose of the world transform, which keeps them
                // perpendicular under non-uniform scale; it is computed on a copy.
                program.setUniformMatrix(normalMatMatrixLoc, instance.worldTransform.cpy().tra().inv());
            }
            if (needsRefresh) {
                lastMaterial = instance.material;
                if (lightingEnabled) {
                    // Only the first directional light is used, so the environment must hold at
                    // least one.
                    Array<DirectionalLight> lights = directionalLights(instance.environment);
                    program.setUniformf(lightColorLoc, lights.get(0).color.r, lights.get(0).color.g, lights.get(0).color.b);
                    // The direction is normalised on a copy so the light itself is not modified.
                    program.setUniformf(lightDirLoc, lights.get(0).direction.cpy().nor());
                    ColorAttribute ambientAttr = (ColorAttribute) instance.environment.get(ColorAttribute.AmbientLight);
                    program.setUniformf(ambientLoc, ambientAttr.color.r, ambientAttr.color.g, ambientAttr.color.b, 1.0f);
                }
                // The diffuse tint comes from the global RaceScreen environment scaled by 1.5,
                // while the ambient value above comes from the renderable's own environment;
                // ambient 0.4 gives 0.6.
                Color tint = ((ColorAttribute) RaceScreen.environment.get(ColorAttribute.AmbientLight)).color.cpy().mul(1.5f);
                program.setUniformf(colorLoc, tint.r, tint.g, tint.b, 1.0f);
                Texture texture = ((TextureAttribute) instance.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
                // Direct binding uses unit 5, clear of the scene and shadow units 6 and 7 set in
                // begin.
                if (directBinding) {
                    texture.bind(5);
                    program.setUniformi(diffuseLoc, 5);
                } else {
                    bindTexture(texture);
                    program.setUniformi(diffuseLoc, boundTextures.indexOf(texture) + 1);
                }
            }
            // Rebinding happens only on a mesh change, unbinding the old mesh first; reusedCount
            // and renderCount are static, so they total across every instance.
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
        } catch (Exception ignored) {
        }
    }
}
