/*
 * Overrides the view-distance method of these four block-entity renderers, so they stay visible
 * out to the player's render distance.
 */
package com.dalnetro.mixin;

import com.noodlegamer76.shadered.client.renderer.block.IllusoriteOreRenderer;
import com.noodlegamer76.shadered.client.renderer.block.MaxwellRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SkyblockEntityRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SpaceCompressorBlockRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Sets these renderers' view distance to the effective render distance in blocks, but never
 * below 64.
 */
@Mixin(value = {
        SkyblockEntityRenderer.class,
        IllusoriteOreRenderer.class,
        MaxwellRenderer.class,
        SpaceCompressorBlockRenderer.class
}, remap = false)
public abstract class BlockRendererViewDistanceMixin implements BlockEntityRenderer<BlockEntity> {

    // The method is added to each target class through the interface. Worked example: an
    // m_193772_() of 12 gives 192 blocks, while 3 gives 48 and is raised to the floor of 64.
    @Override
    public int m_142163_() {
        return Math.max(64, Minecraft.m_91087_().f_91066_.m_193772_() * 16);
    }
}
