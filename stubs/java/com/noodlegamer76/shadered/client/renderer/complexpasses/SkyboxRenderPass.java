/* Stand-in for Shadered's SkyboxRenderPass: draws its sky into its own target, for its queued blocks to show. */
package com.noodlegamer76.shadered.client.renderer.complexpasses;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import net.minecraft.client.Minecraft;

public class SkyboxRenderPass extends RenderableComplexPass {
    private final SkyblockBatchData batchData;
    private final RenderTarget skyboxTarget;

    public SkyboxRenderPass(SkyblockBatchData batchData, float[] rgba) {
        super(rgba, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        this.batchData = batchData;
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        this.skyboxTarget = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
    }

    public RenderTarget getSkyboxTarget() {
        return skyboxTarget;
    }

    @Override
    public void render(RenderStage stage, PoseStack poseStack, int renderTick, float partialTick) {
        skyboxTarget.fill(0.0F, 0.0F, 1.0F, 1.0F, rgba, 1.0F);
        batchData.queued.clear();
    }
}
