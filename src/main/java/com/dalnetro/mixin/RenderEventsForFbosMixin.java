/*
 * Sends every call of Shadered's level-stage event handler to CompatRenderHandler instead.
 */
package com.dalnetro.mixin;

import com.noodlegamer76.shadered.event.RenderEventsForFbos;
import com.dalnetro.CompatRenderHandler;

import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces Shadered's level-stage handler with {@link CompatRenderHandler#onLevelStage}.
 */
@Mixin(value = RenderEventsForFbos.class, remap = false)
public abstract class RenderEventsForFbosMixin {

    /**
     * Cancels at HEAD with no condition, so the original body never runs, whether or not a shader
     * pack is in use. The same event object is passed on. The injector is static because the
     * target method is static.
     */
    @Inject(method = "levelRenderEvent", at = @At("HEAD"), cancellable = true)
    private static void dalneTro$replaceHandler(RenderLevelStageEvent event, CallbackInfo ci) {
        ci.cancel();
        CompatRenderHandler.onLevelStage(event);
    }
}
