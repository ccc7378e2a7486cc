/*
 * Bridges Forge's level-stage render event to Shadered's pass renderer. Three vanilla stages are
 * mapped to Shadered stages, and the passes queued for that stage are rendered between a state
 * capture and a restore. The state is captured with GlStateSnapshot every time, and also with
 * RawGlState while a shader pack is active. The finally block undoes it in a fixed order: first
 * the raw state, then a GlCacheSync resync, then the snapshot restore. Light handling is tied to
 * the stage order: queued lights are uploaded (or dropped under a shader pack) at AFTER_SKY and
 * cleared at AFTER_LEVEL. Rendering errors are logged once and then swallowed.
 */
package com.dalnetro;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.renderer.SkyblockRenderer;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.shader.lights.LightUploader;
import com.dalnetro.mixin.ComplexPassRendererAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Renders Shadered's passes during vanilla's level stages. Stages without a matching
 * Shadered stage are ignored.
 */
public final class CompatRenderHandler {
    /**
     * Set by the first logged RuntimeException; after that, failures in every stage are swallowed
     * without logging.
     */
    private static boolean loggedError;
    /**
     * Keeps the stencil message to a single log line, although enableStencil runs for three
     * buffers on every stage that has passes.
     */
    private static boolean loggedStencil;
    /** Shadered's static light queue, fetched reflectively (null if not found). */
    private static List<?> lightQueue;
    /**
     * Marks that the reflective search has run, so a failed lookup is not repeated each frame.
     */
    private static boolean lightQueueLooked;

    private CompatRenderHandler() {}

    /** Renders whichever Shadered pass stages belong to this vanilla stage, then resets state. */
    public static void onLevelStage(RenderLevelStageEvent event) {
        // Any stage other than the three mapped ones returns before anything is captured or
        // changed.
        RenderLevelStageEvent.Stage s = event.getStage();
        RenderStage shaderedStage;
        if (s == RenderLevelStageEvent.Stage.AFTER_SKY) shaderedStage = RenderStage.AFTER_SKY;
        else if (s == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) shaderedStage = RenderStage.AFTER_BLOCK_ENTITIES;
        else if (s == RenderLevelStageEvent.Stage.AFTER_LEVEL) shaderedStage = RenderStage.AFTER_LEVEL;
        else return;

        // Re-check Iris once per frame.
        if (shaderedStage == RenderStage.AFTER_SKY) IrisCompat.refresh();

        ComplexPassRenderer renderer = ComplexPassRenderer.getInstance();
        ComplexPassRendererAccessor accessor = (ComplexPassRendererAccessor) renderer;
        // The accessor exposes Shadered's per-stage pass map; a missing entry yields null, which
        // hasPasses treats like an empty list.
        List<?> passes = accessor.dalneTro$getComplexPasses().get(shaderedStage);

        // Only render (and only consult Iris) when Shadered has passes for this stage.
        boolean hasPasses = passes != null && !passes.isEmpty();
        PoseStack stack = event.getPoseStack();
        float partialTicks = event.getPartialTick();
        int renderTick = event.getRenderTick();
        // irisActive is false for stages without passes, so the raw capture and every
        // Iris-specific reset are skipped there; the baseline snapshot is still taken and restored
        // for each mapped stage.
        boolean irisActive = hasPasses && IrisCompat.shaderPackInUse();
        // Captured before matchMainStencil or renderer.init can touch GL, so the restore returns
        // to the state vanilla left.
        GlStateSnapshot baseline = GlStateSnapshot.capture();
        // Deeper raw GL capture, taken only while a shader pack is in use.
        RawGlState preState = irisActive ? RawGlState.capture() : null;
        try {
            if (hasPasses) {
                // Shadered's buffers need the stencil bit whenever the main framebuffer has it,
                // so depth copies between them work.
                matchMainStencil(renderer);

                // Called only at AFTER_SKY and only when that stage has passes, so frames whose
                // AFTER_SKY stage has no passes are not reported.
                if (shaderedStage == RenderStage.AFTER_SKY) IrisDiagnostics.onFrame(irisActive);
                boolean diag = irisActive && IrisDiagnostics.reporting();
                if (diag) {
                    IrisDiagnostics.logGlState(shaderedStage, preState);
                    if (shaderedStage == RenderStage.AFTER_BLOCK_ENTITIES) IrisDiagnostics.logQueued();
                    // Log the projection matrix this stage renders with.
                    IrisDiagnostics.logMatrices(shaderedStage, event.getProjectionMatrix());
                }
                // Under Iris, reset the state the pack may have left behind, at every stage.
                if (irisActive) {
                    // The order matters: raw defaults go straight to GL, the sync then makes
                    // GlStateManager's cache agree with them, and only then do prepareForIris's
                    // RenderSystem calls run against a matching cache.
                    RawGlState.applyVanillaDefaults();
                    GlCacheSync.syncAll();
                    prepareForIris();
                }
                SkyblockRenderer.preRender();
                if (irisActive && shaderedStage == RenderStage.AFTER_SKY) {
                    // Under Iris, leave out the sky passes; the pack draws its own sky.
                    renderWithoutSkyboxes(renderer, stack, renderTick, partialTicks);
                } else {
                    // Outside Iris, or at the other two stages, the full pass list for the stage
                    // is rendered.
                    renderer.render(shaderedStage, stack, renderTick, partialTicks);
                }
                if (diag && shaderedStage == RenderStage.AFTER_BLOCK_ENTITIES) {
                    IrisDiagnostics.logResult(renderer.getRenderBuffer());
                }
            }
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are caught; the finally block still runs for anything else
            // that propagates.
            logOnce(shaderedStage, e);
        } finally {
            // Always clear the renderer's rendering flag, even after an exception.
            accessor.dalneTro$setRendering(false);
            // Light uploads are guarded separately so a failure here can't skip the restores below.
            try {
                // Runs in finally, so lights are handled even when the stage had no passes or
                // rendering threw. It asks shaderPackInUse again instead of using irisActive,
                // because irisActive is false whenever the stage has no passes.
                if (shaderedStage == RenderStage.AFTER_SKY) {
                    // With a shader pack on, drop the queued lights instead of uploading them.
                    if (IrisCompat.shaderPackInUse()) skipLightUpload();
                    else LightUploader.uploadToAll();
                } else if (shaderedStage == RenderStage.AFTER_LEVEL) {
                    // AFTER_BLOCK_ENTITIES neither uploads nor clears lights.
                    LightUploader.clearLights();
                }
            } catch (RuntimeException e) {
                logOnce(shaderedStage, e);
            }
            // Raw state is restored first so that the later steps build on it. baseline.restore
            // runs last, so its values are the ones left in place.
            if (preState != null) preState.restore();
            // The raw restore bypasses GlStateManager, so bring its cache back in line.
            if (irisActive) {
                GlCacheSync.syncAll();
            }
            baseline.restore();
        }
    }

    /** Renders AFTER_SKY without the sky passes, then puts the original pass list back. */
    private static void renderWithoutSkyboxes(ComplexPassRenderer renderer, PoseStack stack,
                                              int renderTick, float partialTicks) {
        // Only called when AFTER_SKY has a non-empty list, so all is not null.
        Map<RenderStage, List<RenderableComplexPass>> map =
                ((ComplexPassRendererAccessor) renderer).dalneTro$getComplexPasses();
        List<RenderableComplexPass> all = map.get(RenderStage.AFTER_SKY);
        // Works on a copy so the original list is not modified; removeAll drops every element
        // equal to one of the sky passes.
        List<RenderableComplexPass> visible = new ArrayList<>(all);
        visible.removeAll(SkyRedraw.skyPasses());
        // The filtered list is swapped into the live map for this one render, and the finally puts
        // the original back even if render throws.
        map.put(RenderStage.AFTER_SKY, visible);
        try {
            renderer.render(RenderStage.AFTER_SKY, stack, renderTick, partialTicks);
        } finally {
            map.put(RenderStage.AFTER_SKY, all);
        }
    }

    /** Explicit state Shadered needs under Iris (the snapshot restores it afterwards). */
    private static void prepareForIris() {
        // All four color channels must be writable.
        RenderSystem.colorMask(true, true, true, true);
        // Reset blending to vanilla's default function.
        RenderSystem.defaultBlendFunc();
        // Reset the shader color to white.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Clears Shadered's light queue without uploading it. */
    private static void skipLightUpload() {
        try {
            // Look up the static "lightQueue" field once.
            if (lightQueue == null && !lightQueueLooked) {
                // Set before searching, so even a thrown exception prevents another lookup.
                lightQueueLooked = true;
                // Only a static, List-typed field named exactly "lightQueue" is accepted.
                for (Field field : LightUploader.class.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())
                            && List.class.isAssignableFrom(field.getType())
                            && field.getName().equals("lightQueue")) {
                        field.setAccessible(true);
                        lightQueue = (List<?>) field.get(null);
                    }
                }
                if (lightQueue == null) {
                    DalneTro.LOGGER.warn(
                            "Couldn't find Shadered's light queue; light bulbs may use more memory while a shader pack is on");
                }
            }
            // Emptying the queue discards the lights without uploading them.
            if (lightQueue != null) lightQueue.clear();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Because lightQueueLooked stays true, a failure here stops all later clearing.
            lightQueue = null;
        }
    }

    /**
     * Logs only the first failure of the whole run, with its stage and stack trace.
     */
    private static void logOnce(RenderStage stage, RuntimeException e) {
        if (!loggedError) {
            loggedError = true;
            DalneTro.LOGGER.error("Shadered rendering failed in stage {}; continuing", stage, e);
        }
    }

    /**
     * Shadered's buffers must carry the stencil bit whenever the main framebuffer has it,
     * otherwise depth copies between them fail.
     */
    private static void matchMainStencil(ComplexPassRenderer renderer) {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // Without a stencil on the main framebuffer, Shadered's buffers are left exactly as they
        // are.
        if (!main.isStencilEnabled()) return;
        // Create the buffers first if they don't exist yet.
        if (renderer.getRenderBuffer() == null) renderer.init();
        enableStencil(renderer.getRenderBuffer());
        enableStencil(renderer.getWriteBuffer());
        enableStencil(renderer.getExtraBuffer());
    }

    private static void enableStencil(RenderTarget target) {
        // Null buffers are skipped, and buffers that already have a stencil are left alone, so
        // enableStencil runs at most once per buffer.
        if (target == null || target.isStencilEnabled()) return;
        target.enableStencil();
        if (!loggedStencil) {
            loggedStencil = true;
            DalneTro.LOGGER.info("Main framebuffer has stencil; enabled stencil on Shadered's buffers so depth copies work");
        }
    }
}
