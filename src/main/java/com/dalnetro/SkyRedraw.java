/*
 * Draws Shadered's skybox passes early, outside their normal stage, while a shader pack is active
 * and a level is loaded. drawBeforeLevel first saves the projection matrix, a GlStateSnapshot and
 * a RawGlState. It then sets a fixed render state and renders each pass that skyPasses picks, with
 * the given frustum matrix as the base pose. It restores the two saved states in reverse order of
 * capture, whether drawing succeeds or throws. A RuntimeException from a pass ends the remaining
 * passes and goes to reportFailure, which logs only once.
 */
package com.dalnetro;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.renderer.complexpasses.EndBoxRenderPass;
import com.noodlegamer76.shadered.client.renderer.complexpasses.EndSkySkyboxRenderPass;
import com.noodlegamer76.shadered.client.renderer.complexpasses.SkyboxRenderPass;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.dalnetro.mixin.ComplexPassRendererAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

/**
 * Draws Shadered's skybox passes before the level render while a shader pack is in use, with the
 * GL state saved beforehand and restored afterwards.
 */
public final class SkyRedraw {
    /**
     * Static and never reset, so only the first failure in the process is logged and every later
     * one is dropped silently.
     */
    private static boolean failureLogged;

    private SkyRedraw() {
    }

    /**
     * Logs that the skyboxes could not be drawn. Only the first failure is written.
     */
    public static void reportFailure(RuntimeException e) {
        if (!failureLogged) {
            failureLogged = true;
            DalneTro.LOGGER.error("Failed to draw Shadered's skyboxes before the level render", e);
        }
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the renderer's
     * map. It keeps the map's order and holds only AFTER_SKY passes of the three skybox types. It
     * is empty when that stage has no list.
     */
    public static List<RenderableComplexPass> skyPasses() {
        List<RenderableComplexPass> result = new ArrayList<>();
        List<RenderableComplexPass> passes = ((ComplexPassRendererAccessor) ComplexPassRenderer.getInstance())
                .dalneTro$getComplexPasses().get(RenderStage.AFTER_SKY);
        if (passes != null) {
            for (RenderableComplexPass pass : passes) {
                boolean sky = pass instanceof SkyboxRenderPass
                        || pass instanceof EndSkySkyboxRenderPass
                        || pass instanceof EndBoxRenderPass;
                if (sky) {
                    result.add(pass);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when no shader pack is in use or when m_91087_().f_91073_ is null. Callers must
     * supply the frustum matrix that sky passes expect as their base pose.
     */
    public static void drawBeforeLevel(Matrix4f frustumMatrix, int renderTick, float partialTick) {
        IrisCompat.refresh();
        if (!IrisCompat.shaderPackInUse() || Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        // Read once so the diagnostic after drawing uses the same decision for the whole call.
        boolean report = IrisDiagnostics.reporting();
        // A copy taken before any state is touched, then set again below so the passes see the
        // current projection.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        GlStateSnapshot snapshot = GlStateSnapshot.capture();
        RawGlState raw = RawGlState.capture();
        try {
            // Starts the passes from a known state rather than whatever the level render left
            // bound.
            RawGlState.applyVanillaDefaults();
            GlCacheSync.syncAll();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            // The view transform lives in the pose stack instead, so the model-view matrix is
            // reset to identity to avoid applying it twice.
            RenderSystem.getModelViewMatrix().identity();
            PoseStack poseStack = new PoseStack();
            poseStack.m_85850_().m_252922_().set(frustumMatrix);
            for (RenderableComplexPass pass : skyPasses()) {
                // The push and the pop in finally keep the stack balanced even when a pass throws.
                // Each pass therefore starts from frustumMatrix alone.
                poseStack.m_85836_();
                try {
                    pass.render(RenderStage.AFTER_SKY, poseStack, renderTick, partialTick);
                } finally {
                    poseStack.m_85849_();
                }
            }
            if (report) {
                IrisDiagnostics.logSkyTargets("after drawing before the level render");
            }
        } catch (RuntimeException e) {
            reportFailure(e);
        } finally {
            // Restores in reverse order of capture: the raw state taken second comes back first
            // and the snapshot comes back last.
            raw.restore();
            GlCacheSync.syncAll();
            snapshot.restore();
        }
    }
}
