/*
 * Cancels these four block-entity renderers at the start of their render method during Iris's
 * shadow pass. The normal pass is left untouched.
 */
package com.dalnetro.mixin;

import com.noodlegamer76.shadered.client.renderer.block.IllusoriteOreRenderer;
import com.noodlegamer76.shadered.client.renderer.block.MaxwellRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SkyEmitterRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SkyblockEntityRenderer;
import com.dalnetro.IrisCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips these block-entity renderers while Iris is rendering its shadow pass.
 */
@Mixin(value = {
        SkyblockEntityRenderer.class,
        IllusoriteOreRenderer.class,
        MaxwellRenderer.class,
        SkyEmitterRenderer.class
}, remap = false)
public abstract class BlockRendererShadowPassMixin {

    // Listing both "render" and "m_6922_" lets either method name match. With require at 0, an
    // absent name causes no failure. Cancelling at HEAD means none of the renderer's body runs for
    // that call.
    @Inject(method = {"render", "m_6922_"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void dalneTro$skipShadowPass(CallbackInfo ci) {
        if (IrisCompat.renderingShadowPass()) {
            ci.cancel();
        }
    }
}
