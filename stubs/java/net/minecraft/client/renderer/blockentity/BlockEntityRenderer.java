/* Stand-in for Minecraft's BlockEntityRenderer. */
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render */
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, int packedLight);

    /** getViewDistance: how far from the camera, in blocks, the block entity is still rendered. */
    default int m_142163_() {
        return 64;
    }
}
