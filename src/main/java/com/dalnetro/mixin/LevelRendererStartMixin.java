/*
 * Starts the view-bob capture and the early sky draw at the head of the level render.
 */
package com.dalnetro.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalnetro.SkyRedraw;
import com.dalnetro.ViewBob;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LevelRendererStartMixin {

    @Inject(method = "m_109599_", at = @At("HEAD"))
    private void dalneTro$beforeLevel(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                                      Camera camera, GameRenderer gameRenderer, LightTexture lightTexture,
                                      Matrix4f projectionMatrix, CallbackInfo ci) {
        // One matrix is read from the pose stack and passed to both calls, so the view-bob capture
        // and the early sky draw work from the same matrix. The capture runs first.
        Matrix4f frustumMatrix = poseStack.m_85850_().m_252922_();
        ViewBob.capture(frustumMatrix, camera);
        SkyRedraw.drawBeforeLevel(frustumMatrix, ((LevelRendererAccessor) this).dalneTro$getTicks(), partialTick);
    }
}
