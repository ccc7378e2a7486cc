/*
 * Stand-in for Minecraft's GameRenderer: sets up the camera and projection and renders the level.
 * The view bob goes into the projection, or, with a shader pack on, into the view matrix handed to
 * the level, as the pack does.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    /** How far the view bob lifts the view, in blocks. */
    public float bob;

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** render: the level, then the GUI (the stand-in has none). */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && Minecraft.m_91087_().f_91073_ != null) m_109089_(partialTick, nanoTime, new PoseStack());
    }

    /** renderLevel */
    public void m_109089_(float partialTick, long finishTimeNano, PoseStack poseStack) {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), (float) main.f_83915_ / main.f_83916_, 0.05F, 1024.0F);
        Matrix4f bobbing = new Matrix4f().translation(0.0F, bob, 0.0F);
        if (IrisApi.getInstance().isShaderPackInUse()) poseStack.m_85850_().m_252922_().mul(bobbing);
        else projection.mul(bobbing);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        poseStack.m_85850_().m_252922_().rotateX((float) Math.toRadians(mainCamera.m_90589_()))
                .rotateY((float) Math.toRadians(mainCamera.m_90590_() + 180.0F));
        Minecraft.m_91087_().f_91060_.m_109599_(poseStack, partialTick, finishTimeNano, false, mainCamera, this, lightTexture, projection);
    }
}
