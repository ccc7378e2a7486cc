/*
 * Stand-in for Shadered's ComplexPassRenderer: renders the passes queued for a stage into its own
 * buffer, which starts as a copy of the main target and is copied back over it afterwards.
 */
package com.noodlegamer76.shadered.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class ComplexPassRenderer {
    private static final ComplexPassRenderer INSTANCE = new ComplexPassRenderer();
    private final Map<RenderStage, List<RenderableComplexPass>> complexPasses = new EnumMap<>(RenderStage.class);
    private boolean rendering;
    private TextureTarget renderBuffer;
    private TextureTarget writeBuffer;
    private TextureTarget extraBuffer;

    public static ComplexPassRenderer getInstance() {
        return INSTANCE;
    }

    public void addPass(RenderStage stage, RenderableComplexPass pass) {
        complexPasses.computeIfAbsent(stage, s -> new ArrayList<>()).add(pass);
    }

    public void init() {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        renderBuffer = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        writeBuffer = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        extraBuffer = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
    }

    public TextureTarget getRenderBuffer() { return renderBuffer; }
    public TextureTarget getWriteBuffer() { return writeBuffer; }
    public TextureTarget getExtraBuffer() { return extraBuffer; }

    public void render(RenderStage stage, PoseStack poseStack, int renderTick, float partialTick) {
        List<RenderableComplexPass> passes = complexPasses.get(stage);
        if (passes == null || passes.isEmpty()) return;
        if (rendering) throw new IllegalStateException("Complex passes are already rendering");
        if (renderBuffer == null) init();
        rendering = true;
        renderToRenderTarget();
        for (RenderableComplexPass pass : passes) pass.render(stage, poseStack, renderTick, partialTick);
        renderToMainTarget();
        rendering = false;
    }

    private void renderToRenderTarget() {
        renderBuffer.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        renderBuffer.m_83954_(Minecraft.f_91002_);
        blit(Minecraft.m_91087_().m_91385_(), renderBuffer, GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    private void renderToMainTarget() {
        blit(renderBuffer, Minecraft.m_91087_().m_91385_(), GL11.GL_COLOR_BUFFER_BIT);
    }

    private static void blit(RenderTarget from, RenderTarget to, int mask) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, from.f_83915_, from.f_83916_, 0, 0, to.f_83915_, to.f_83916_, mask, GL11.GL_NEAREST);
    }
}
