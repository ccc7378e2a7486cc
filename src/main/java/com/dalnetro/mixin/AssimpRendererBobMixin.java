/*
 * Multiplies the captured view bob into the view matrix the Assimp renderer uploads, so its models
 * move with the bob while a shader pack is active.
 */
package com.dalnetro.mixin;

import com.noodlegamer76.shadered.client.renderer.assimp.AssimpRenderer;
import com.dalnetro.ViewBob;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Applies the captured view bob to the first matrix uniform the Assimp renderer sets.
 */
@Mixin(value = AssimpRenderer.class, remap = false)
public abstract class AssimpRendererBobMixin {

    /**
     * Because ordinal is 0, only the first Uniform.set(Matrix4f) call in render(FI)V is changed.
     * Because require is 0, the mixin still applies, with no error, if that call is not found.
     */
    @ModifyArg(method = "render(FI)V", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/shaders/Uniform;set(Lorg/joml/Matrix4f;)V",
            ordinal = 0, remap = true), require = 0)
    private Matrix4f dalneTro$bobBatched(Matrix4f view) {
        return ViewBob.apply(view);
    }
}
