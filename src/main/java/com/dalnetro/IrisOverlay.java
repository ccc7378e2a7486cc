/*
 * Keeps a reusable list of offscreen layers. Each capture() call fills one layer with a blit of a
 * source target's color and depth, plus the projection in effect at that moment.
 * compositeIfNeeded() resets the layer count and, when a shader pack is in use and the overlay
 * shader loaded, draws every filled layer as a full-screen quad blended over the main target. GL
 * state is saved before compositing and put back afterwards, also when drawing fails.
 */
package com.dalnetro;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Draws Shadered's output over the finished shader-pack frame. Each capture is copied into a
 * layer, and at the end of the frame the layers are composited onto the main framebuffer.
 */
public final class IrisOverlay {
    private IrisOverlay() {
    }

    /**
     * Offscreen copy of one capture; its target is created on first use and reused in later
     * frames.
     */
    private static final class Layer {
        TextureTarget target;
        final Matrix4f worldProjection = new Matrix4f();
    }

    /**
     * Never holds more than eight entries, because capture resets used once it reaches 8, before
     * any new layer is added.
     */
    private static final List<Layer> layers = new ArrayList<>();
    /**
     * Layers filled so far this frame; the next capture writes to layers[used].
     */
    private static int used;
    /**
     * Set by any capture and cleared by compositeIfNeeded, which skips all work while it is false.
     */
    private static boolean hasContent;
    private static boolean warnedMissing;
    private static boolean warnedNoShader;

    /**
     * Copies whatever Shadered just rendered, color and depth, into the next layer together with
     * the projection it was drawn with. Layers are drawn in order, one over the other.
     */
    public static void capture(RenderTarget source) {
        if (source == null) return;
        // E.g. a ninth capture without a composite resets used to 0 and overwrites layer 0.
        if (used >= 8) {
            // This many captures without a composite means the end-of-frame hook isn't running:
            // start over.
            used = 0;
            if (!warnedMissing) {
                warnedMissing = true;
                DalneTro.LOGGER.warn("Shadered's output isn't being drawn on top of the shader pack (end-of-frame hook not running)");
            }
        }
        if (used == layers.size()) layers.add(new Layer());
        Layer layer = layers.get(used++);
        if (layer.target == null) {
            // Created with the source's size and a depth buffer (third argument true), since the
            // blit copies depth as well as color.
            layer.target = new TextureTarget(source.f_83915_, source.f_83916_, true, Minecraft.f_91002_);
        } else if (layer.target.f_83915_ != source.f_83915_ || layer.target.f_83916_ != source.f_83916_) {
            layer.target.m_83941_(source.f_83915_, source.f_83916_, Minecraft.f_91002_);
        }
        // Stencil is switched on to match the source but never switched off again.
        if (source.isStencilEnabled() && !layer.target.isStencilEnabled()) {
            layer.target.enableStencil();
        }
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, layer.target.f_83920_);
        // GL_NEAREST is required by OpenGL whenever depth is part of a blit.
        GlStateManager._glBlitFrameBuffer(0, 0, source.f_83915_, source.f_83916_,
                0, 0, layer.target.f_83915_, layer.target.f_83916_,
                GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        // set copies the values, so later projection changes don't alter what this layer recorded.
        layer.worldProjection.set(RenderSystem.getProjectionMatrix());
        hasContent = true;
    }

    /**
     * Draws the captured layers over the frame, oldest first. Safe to call unconditionally:
     * a no-op when nothing was captured or no shader pack is in use.
     */
    public static void compositeIfNeeded() {
        // used is reset before any early return, so the next frame's captures start at layer 0
        // even when nothing is drawn.
        int count = used;
        used = 0;
        if (!hasContent) return;
        hasContent = false;
        // With no shader pack in use, the captured layers are dropped without drawing.
        if (count != 0 && IrisCompat.shaderPackInUse()) {
            ShaderInstance shader = CompatShaders.irisOverlay;
            if (shader == null) {
                if (!warnedNoShader) {
                    warnedNoShader = true;
                    DalneTro.LOGGER.error("Shadered Compat Fix's overlay shader didn't load; Shadered won't show with shader packs");
                }
                return;
            }

            // Both snapshots are taken before any state change so that finally can put back what
            // the pack left.
            GlStateSnapshot snapshot = GlStateSnapshot.capture();
            RawGlState raw = RawGlState.capture();
            try {
                RawGlState.applyVanillaDefaults();
                GlCacheSync.syncAll();

                RenderTarget main = Minecraft.m_91087_().m_91385_();
                main.m_83947_(true);

                // Unit-square orthographic projection for the full-screen quad.
                RenderSystem.setProjectionMatrix(new Matrix4f().ortho(0.0f, 1.0f, 0.0f, 1.0f, -1.0f, 1.0f),
                        VertexSorting.f_276633_);
                // Identity model-view, so the quad's 0..1 corners cover the whole viewport and its
                // texture coordinates map layer texels one to one.
                RenderSystem.getModelViewMatrix().identity();

                // Now the GL state for drawing the overlays.
                RenderSystem.colorMask(true, true, true, true);
                // With no depth test and no depth writes, the quad is neither rejected by the main
                // depth buffer nor written into it.
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
                // With these factors a layer pixel of alpha 0.25 yields src + 0.75 × dst, for
                // color and alpha alike.
                RenderSystem.enableBlend();
                // Premultiplied-alpha 'over' blending.
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

                // The main depth texture is the same for every layer, so it is set once, outside
                // the loop.
                shader.m_173350_("MainDepthSampler", main.m_83980_());
                RenderSystem.setShader(() -> shader);

                for (int i = 0; i < count; i++) {
                    Layer layer = layers.get(i);
                    shader.m_173350_("OverlaySampler", layer.target.m_83975_());
                    shader.m_173350_("DepthSampler", layer.target.m_83980_());
                    // Same world-to-screen matrix the capture drew with: the layer's depth is in
                    // that space and no other.
                    shader.m_173356_("WorldProjMat").m_5679_(layer.worldProjection);

                    BufferBuilder builder = Tesselator.m_85913_().m_85915_();
                    builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
                    builder.m_5483_(0.0, 0.0, 0.0).m_7421_(0.0f, 0.0f).m_5752_();
                    builder.m_5483_(1.0, 0.0, 0.0).m_7421_(1.0f, 0.0f).m_5752_();
                    builder.m_5483_(1.0, 1.0, 0.0).m_7421_(1.0f, 1.0f).m_5752_();
                    builder.m_5483_(0.0, 1.0, 0.0).m_7421_(0.0f, 1.0f).m_5752_();
                    BufferUploader.m_231202_(builder.m_231175_());
                }
            } catch (RuntimeException e) {
                // The player keeps the shader-pack frame instead of the exception aborting the
                // end-of-frame hook.
                DalneTro.LOGGER.error("Failed to draw Shadered on top of the shader pack", e);
                return;
            } finally {
                // Put back the GL state the pack left behind.
                raw.restore();
                GlCacheSync.syncAll();
                snapshot.restore();
            }
        }
    }
}
