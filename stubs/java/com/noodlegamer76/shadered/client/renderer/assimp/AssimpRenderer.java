/*
 * Stand-in for Shadered's Assimp model renderer: draws a model (here a square) with its own
 * shader, uploading the camera's view matrix and the model's matrix through Uniform.
 */
package com.noodlegamer76.shadered.client.renderer.assimp;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class AssimpRenderer {
    private static ShaderInstance shader;
    /** Where the model is, relative to the camera. */
    public final Vector3f position = new Vector3f();

    public static ShaderInstance shader() {
        if (shader == null) {
            try {
                shader = new ShaderInstance(Minecraft.m_91087_().m_91098_(), new ResourceLocation("shadered", "assimp"), DefaultVertexFormat.f_85814_);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shader;
    }

    public void render(float partialTick, int packedLight) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F));
        shader().m_173356_("ViewMat").m_5679_(view);
        shader().m_173356_("ModelMat").m_5679_(new Matrix4f().translation(position));
        RenderSystem.setShader(AssimpRenderer::shader);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        builder.m_5483_(-0.5, -0.5, 0.0).m_5752_();
        builder.m_5483_(0.5, -0.5, 0.0).m_5752_();
        builder.m_5483_(0.5, 0.5, 0.0).m_5752_();
        builder.m_5483_(-0.5, 0.5, 0.0).m_5752_();
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
