/* Stand-in for Shadered's SpaceCompressorBlockRenderer: queues the block for the stormy sky. */
package com.noodlegamer76.shadered.client.renderer.block;

import com.noodlegamer76.shadered.client.renderer.SkyblockRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SpaceCompressorBlockRenderer implements BlockEntityRenderer<BlockEntity> {
    @Override
    public void m_6922_(BlockEntity blockEntity, float partialTick, PoseStack poseStack, int packedLight) {
        SkyblockRenderer.stormyData.queued.add(blockEntity);
    }
}
