/*
 * Exposes two private fields of ComplexPassRenderer: a map of passes keyed by render stage and a
 * rendering flag.
 */
package com.dalnetro.mixin;

import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;

import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ComplexPassRenderer.class, remap = false)
public interface ComplexPassRendererAccessor {
    /**
     * Returns the renderer's own map, so changes to its lists affect what the renderer draws.
     */
    @Accessor("complexPasses")
    Map<RenderStage, List<RenderableComplexPass>> dalneTro$getComplexPasses();

    /**
     * Writes the target's private rendering flag directly.
     */
    @Accessor("rendering")
    void dalneTro$setRendering(boolean rendering);
}
