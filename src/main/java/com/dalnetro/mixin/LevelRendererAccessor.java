/*
 * Gives read access to LevelRenderer's private ticks counter.
 */
package com.dalnetro.mixin;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    @Accessor("ticks")
    int dalneTro$getTicks();
}
