/*
 * Swaps out two ComplexPassRenderer steps when a shader pack is in use and falls through to the
 * originals otherwise.
 */
package com.dalnetro.mixin;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.dalnetro.IrisCompat;
import com.dalnetro.IrisDiagnostics;
import com.dalnetro.IrisOverlay;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a shader pack is in use, replaces how the complex-pass buffer is prepared and how it is
 * composited onto the main target.
 */
@Mixin(value = ComplexPassRenderer.class, remap = false)
public abstract class ComplexPassRendererIrisMixin {
    @Shadow
    private TextureTarget renderBuffer;

    /**
     * When active, cancels the original method. It then clears renderBuffer to fully transparent
     * black, calls m_83954_ with Minecraft.f_91002_, and copies from the main render target.
     */
    @Inject(method = "renderToRenderTarget", at = @At("HEAD"), cancellable = true)
    private void dalneTro$transparentStart(CallbackInfo ci) {
        if (!IrisCompat.shaderPackInUse()) {
            return;
        }
        ci.cancel();
        renderBuffer.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        renderBuffer.m_83954_(Minecraft.f_91002_);
        // Read once, so the drain and the record below both happen or neither does. The drain
        // stops at the first GL_NO_ERROR or after 32 reads, so it cannot spin forever.
        boolean report = IrisDiagnostics.reporting();
        if (report) {
            // Drain stale errors so the reading below is attributable to this copy and no other.
            for (int i = 0; i < 32 && GL11.glGetError() != GL11.GL_NO_ERROR; i++) ;
        }
        renderBuffer.m_83945_(Minecraft.m_91087_().m_91385_());
        if (report) {
            // Records the first error flag set since the drain, which can only come from the copy
            // just above.
            IrisDiagnostics.recordDepthCopyError(GL11.glGetError());
        }
    }

    /**
     * When active, skips compositing entirely and passes the buffer to IrisOverlay.capture.
     */
    @Inject(method = "renderToMainTarget", at = @At("HEAD"), cancellable = true)
    private void dalneTro$deferComposite(CallbackInfo ci) {
        if (!IrisCompat.shaderPackInUse()) {
            return;
        }
        // The buffer is handed to IrisOverlay instead of being composited here.
        ci.cancel();
        IrisOverlay.capture(renderBuffer);
    }
}
