/*
 * Plain mutable holder pairing a model with the shader and material to draw it, plus a scale and a
 * Vector3 transform.
 */
package com.pf.effects;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;

public final class RenderJob {
    public Model model;
    public Shader shader;
    public Material material;
    public float scale;
    public Vector3 transform;

    /**
     * Leaves scale at 0 and transform null; use the five-argument form when those are needed.
     */
    public RenderJob(Model model, Shader shader, Material material) {
        this.model = model;
        this.shader = shader;
        this.material = material;
    }

    public RenderJob(Model model, Shader shader, Material material, float scale, Vector3 transform) {
        this.model = model;
        this.shader = shader;
        this.material = material;
        this.scale = scale;
        this.transform = transform;
    }
}
