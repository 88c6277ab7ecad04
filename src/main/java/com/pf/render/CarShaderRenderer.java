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
import com.badlogic.gdx.graphics.g3d.b.c;
import com.badlogic.gdx.graphics.g3d.f.k;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pf.track.Car;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;

/**
 * The shader file and defines are chosen in init from dualTexture, shadow, lightingEnabled and
 * antialias, so set those before init, not after.
 */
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
    k renderContext;
    public static int reusedCount;
    public static int renderCount;
    Mesh currentMesh;
    private Material lastEnvironment;

    @Override
    public final boolean canRender(Renderable instance) {
        return true;
    }

    @Override
    public final void dispose() {
    }

    public CarShaderRenderer(boolean shadowEnabled) {
        shadow = shadowEnabled;
    }

    /**
     * The byte is ignored; this form only selects the New shader files.
     */
    public CarShaderRenderer(boolean shadowEnabled, byte dummy) {
        shadow = shadowEnabled;
        dualTexture = true;
    }

    @Override
    public final void begin(Camera camera, k context) {
        this.camera = camera;
        renderContext = context;
        program.c();
        // Shadow uniforms and textures are bound only when shadows are on and a near shadow camera
        // exists. Otherwise the program keeps its earlier values.
        if (shadow && ShadowRenderer.getNearShadowCamera() != null) {
            program.a(shadowTransLoc, ShadowRenderer.getNearShadowCamera().f);
            if (directBinding) {
                if (TrackBuilder.roadTextureA != null) {
                    // Fixed units: 7 for the shadow sampler and 6 for the reference texture. The
                    // diffuse texture in render uses 5.
                    TrackBuilder.roadTextureA.a(7);
                    program.a(shadowTexLoc, 7);
                }
                if (TrackBuilder.gridTexture != null) {
                    TrackBuilder.gridTexture.a(6);
                    program.a(refTextureLoc, 6);
                }
            } else {
                bindTexture(TrackBuilder.roadTextureA);
                program.a(shadowTexLoc, boundTextures.indexOf(TrackBuilder.roadTextureA) + 1);
                bindTexture(TrackBuilder.gridTexture);
                program.a(refTextureLoc, boundTextures.indexOf(TrackBuilder.gridTexture) + 1);
            }
        }
        program.a(shadowLevelLoc, RoadRenderer.shadowBlend);
        program.a(projTransLoc, camera.f);
        if (lightingEnabled) {
            program.a(normalMatrixLoc, camera.d.a().b().d());
            Vector3 lightDir = camera.a.a().b(10.0f, 0.0f, 10.0f);
            program.a(sunPointLoc, lightDir);
        }
        context.a(515);
        context.b(1029);
    }

    @Override
    public final void end() {
        if (currentMesh != null) {
            currentMesh.b(program, indexArray.a);
            currentMesh = null;
        }
        // Reset so the first render after the next begin reloads the material and light uniforms.
        lastEnvironment = null;
        ShaderProgram.d();
        if (directBinding) {
            boundTextures.clear();
        }
    }

    @Override
    public final void init() {
        String vertexShader = Gdx.e.b("shaders/basic-car-vert" + (dualTexture ? "New" : "") + ".glsl").o();
        String fragmentShader = Gdx.e.b("shaders/basic-car-frag" + (dualTexture ? "New" : "") + ".glsl").o();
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
        program = new ShaderProgram(preamble + vertexShader, preamble + fragmentShader);
        if (!program.b()) {
            throw new com.badlogic.gdx.utils.m(program.a());
        }
        projTransLoc = program.c("u_projTrans");
        worldTransLoc = program.c("u_worldTrans");
        diffuseLoc = program.c("u_diffuseTexture");
        colorLoc = program.c("u_color");
        refTextureLoc = program.c("u_refTexture");
        tintLoc = program.c("c_color");
        // Locations are looked up only for features enabled at this moment. Locations that are
        // skipped keep their default 0.
        if (shadow) {
            shadowTransLoc = program.c("u_shadowTrans");
        }
        if (shadow) {
            shadowTexLoc = program.c("u_shadowTexture");
        }
        if (shadow) {
            shadowLevelLoc = program.c("shadowFLevel");
        }
        if (lightingEnabled) {
            normalMatrixLoc = program.c("u_NormalMatrix");
        }
        if (lightingEnabled) {
            lightColorLoc = program.c("colorL");
        }
        if (lightingEnabled) {
            lightDirLoc = program.c("directionL");
        }
        if (lightingEnabled) {
            ambientLoc = program.c("ambient");
        }
        if (lightingEnabled) {
            sunPointLoc = program.c("sunPoint");
        }
        if (lightingEnabled) {
            normalMatMatrixLoc = program.c("u_NormalMatMatrix");
        }
    }

    @Override
    public final void render(Renderable instance) {
        // Any exception from one renderable is swallowed; the rest of that renderable's work is
        // dropped without a message.
        try {
            // Refresh is keyed on the material only. Lights and ambient come from instance.g, so a
            // new environment with the same material keeps the earlier light values.
            boolean needsRefresh = lastEnvironment != instance.f;
            // instance.j must be a Car. Tint, world transform and normal matrix are sent for every
            // renderable.
            Car car = (Car) instance.j;
            program.a(tintLoc, car.bodyColor.u, car.bodyColor.v, car.bodyColor.w);
            program.a(worldTransLoc, instance.a);
            if (lightingEnabled) {
                program.a(normalMatMatrixLoc, instance.a.a().b().d());
            }
            if (needsRefresh) {
                lastEnvironment = instance.f;
                if (lightingEnabled) {
                    // Only the first entry of the light list is read.
                    Array<c> lights = instance.g.e;
                    program.a(lightColorLoc, lights.a(0).a.u, lights.a(0).a.v, lights.a(0).a.w);
                    program.a(lightDirLoc, lights.a(0).b.a().d());
                    b ambientAttr = (b) instance.g.a(b.g);
                    program.a(ambientLoc, ambientAttr.j.u, ambientAttr.j.v, ambientAttr.j.w, 1.0f);
                }
                Color tint = ((b) RaceScreen.environment.a(b.g)).j.b().a(1.5f);
                program.a(colorLoc, tint.u, tint.v, tint.w, 1.0f);
                Texture texture = ((g) instance.f.a(g.b)).g.a;
                if (directBinding) {
                    texture.a(5);
                    program.a(diffuseLoc, 5);
                } else {
                    bindTexture(texture);
                    program.a(diffuseLoc, boundTextures.indexOf(texture) + 1);
                }
            }
            // Unbind the old mesh before binding a new one; a repeated mesh only bumps
            // reusedCount.
            if (currentMesh != instance.b) {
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
        } catch (Exception ignored) {
        }
    }
}
