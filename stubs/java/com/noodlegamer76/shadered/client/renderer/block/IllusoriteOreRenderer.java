/* Stand-in for Shadered's IllusoriteOreRenderer: queues the ore for the iridia sky. */
package com.noodlegamer76.shadered.client.renderer.block;

import com.noodlegamer76.shadered.client.renderer.SkyblockRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class IllusoriteOreRenderer implements BlockEntityRenderer<BlockEntity> {
    @Override
    public void m_6922_(BlockEntity blockEntity, float partialTick, PoseStack poseStack, int packedLight) {
        SkyblockRenderer.iridiaData.queued.add(blockEntity);
    }
}
