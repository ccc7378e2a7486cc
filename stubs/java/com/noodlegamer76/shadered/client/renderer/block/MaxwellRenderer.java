/* Stand-in for Shadered's MaxwellRenderer: draws its Assimp model at the block. */
package com.noodlegamer76.shadered.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.renderer.assimp.AssimpRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MaxwellRenderer implements BlockEntityRenderer<BlockEntity> {
    public final AssimpRenderer model = new AssimpRenderer();

    @Override
    public void m_6922_(BlockEntity blockEntity, float partialTick, PoseStack poseStack, int packedLight) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        model.position.set((float) (blockEntity.x - camera.x), (float) (blockEntity.y - camera.y), (float) (blockEntity.z - camera.z));
        model.render(partialTick, packedLight);
    }
}
