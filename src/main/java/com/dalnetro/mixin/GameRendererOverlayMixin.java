/*
 * Composites Shadered's captured layers once the level and the shader pack's final pass are done,
 * before the GUI is drawn.
 */
package com.dalnetro.mixin;

import com.dalnetro.IrisOverlay;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, remap = false)
public abstract class GameRendererOverlayMixin {

    @Inject(method = "m_109089_", at = @At("TAIL"))
    private void dalneTro$compositeOverlay(CallbackInfo ci) {
        IrisOverlay.compositeIfNeeded();
    }
}
