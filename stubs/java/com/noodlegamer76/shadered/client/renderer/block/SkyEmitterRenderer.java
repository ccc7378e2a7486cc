/* Stand-in for Shadered's SkyEmitterRenderer: queues the block's light. */
package com.noodlegamer76.shadered.client.renderer.block;

import com.noodlegamer76.shadered.client.util.shader.lights.LightUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SkyEmitterRenderer implements BlockEntityRenderer<BlockEntity> {
    @Override
    public void m_6922_(BlockEntity blockEntity, float partialTick, PoseStack poseStack, int packedLight) {
        LightUploader.addLight(blockEntity);
    }
}
