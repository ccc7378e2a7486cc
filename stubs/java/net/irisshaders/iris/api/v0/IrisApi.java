/*
 * Stand-in for Iris's public API, plus the parts of a shader pack the level render meets: a
 * switch for a pack being on, a shadow pass that renders the block entities into the pack's
 * shadow target, and a final pass that writes the pack's own frame over the main target. Like a
 * pack, its shadow pass leaves the alpha channel's write mask off behind the game's state cache.
 */
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.lwjgl.opengl.GL11;

public class IrisApi {
    public static final float[] PACK_SKY = {0.9F, 0.6F, 0.3F, 1.0F};
    public static final float[] PACK_GROUND = {0.2F, 0.3F, 0.1F, 1.0F};
    private static final IrisApi INSTANCE = new IrisApi();
    /** The switch: whether a shader pack is on. */
    public boolean shaderPackInUse;
    private boolean renderingShadowPass;
    private RenderTarget shadowTarget;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    public void renderShadowPass(LevelRenderer levelRenderer, PoseStack poseStack, Camera camera, float partialTick) {
        if (shadowTarget == null) shadowTarget = new TextureTarget(256, 256, true, Minecraft.f_91002_);
        shadowTarget.m_83954_(Minecraft.f_91002_);
        shadowTarget.m_83947_(true);
        GL11.glColorMask(false, false, false, false);
        renderingShadowPass = true;
        try {
            levelRenderer.renderBlockEntities(poseStack, camera, partialTick);
        } finally {
            renderingShadowPass = false;
            GL11.glColorMask(true, true, true, false);
        }
    }

    public void renderFinalPass(RenderTarget main) {
        GL11.glColorMask(true, true, true, true);
        main.fill(0.0F, 0.0F, 1.0F, 1.0F, PACK_SKY, 1.0F);
        main.fill(0.0F, 0.0F, 1.0F, 0.5F, PACK_GROUND, 0.9F);
    }
}
