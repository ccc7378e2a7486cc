/* Stand-in for Shadered's RenderableComplexPass: draws a coloured rectangle into the pass renderer's buffer. */
package com.noodlegamer76.shadered.client.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;

public class RenderableComplexPass {
    protected final float[] rgba;
    private final float x0;
    private final float y0;
    private final float x1;
    private final float y1;
    private final float depth;

    /** The rectangle is given in fractions of the buffer's size. */
    public RenderableComplexPass(float[] rgba, float x0, float y0, float x1, float y1, float depth) {
        this.rgba = rgba;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.depth = depth;
    }

    public void render(RenderStage stage, PoseStack poseStack, int renderTick, float partialTick) {
        ComplexPassRenderer.getInstance().getRenderBuffer().fill(x0, y0, x1, y1, rgba, depth);
    }
}
