/*
 * Stand-in for Minecraft's GlStateManager: the GL calls the mod makes, skipping those that match
 * the cached state, with the cache kept in the shapes the game keeps it in.
 */
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private static final BlendState BLEND = new BlendState();
    private static final DepthState DEPTH = new DepthState();
    private static final CullState CULL = new CullState();
    private static final ColorMask COLOR_MASK = new ColorMask();
    private static int activeTexture;
    private static final TextureState[] TEXTURES = new TextureState[12];

    static {
        for (int i = 0; i < TEXTURES.length; i++) TEXTURES[i] = new TextureState();
    }

    private GlStateManager() {}

    public static void _enableBlend() { BLEND.mode.setEnabled(true); }
    public static void _disableBlend() { BLEND.mode.setEnabled(false); }
    public static void _enableDepthTest() { DEPTH.mode.setEnabled(true); }
    public static void _disableDepthTest() { DEPTH.mode.setEnabled(false); }
    public static void _enableCull() { CULL.enable.setEnabled(true); }
    public static void _disableCull() { CULL.enable.setEnabled(false); }
    public static void _blendEquation(int mode) { GL14.glBlendEquation(mode); }
    public static void _viewport(int x, int y, int width, int height) { GL11.glViewport(x, y, width, height); }
    public static void _glBindFramebuffer(int target, int framebuffer) { GL30.glBindFramebuffer(target, framebuffer); }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (srcRgb != BLEND.srcRgb || dstRgb != BLEND.dstRgb || srcAlpha != BLEND.srcAlpha || dstAlpha != BLEND.dstAlpha) {
            BLEND.srcRgb = srcRgb;
            BLEND.dstRgb = dstRgb;
            BLEND.srcAlpha = srcAlpha;
            BLEND.dstAlpha = dstAlpha;
            GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        }
    }

    public static void _depthFunc(int func) {
        if (func != DEPTH.func) {
            DEPTH.func = func;
            GL11.glDepthFunc(func);
        }
    }

    public static void _depthMask(boolean mask) {
        if (mask != DEPTH.mask) {
            DEPTH.mask = mask;
            GL11.glDepthMask(mask);
        }
    }

    public static void _colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        ColorMask m = COLOR_MASK;
        if (red != m.red || green != m.green || blue != m.blue || alpha != m.alpha) {
            m.red = red;
            m.green = green;
            m.blue = blue;
            m.alpha = alpha;
            GL11.glColorMask(red, green, blue, alpha);
        }
    }

    public static void _activeTexture(int unit) {
        if (activeTexture != unit - GL13.GL_TEXTURE0) {
            activeTexture = unit - GL13.GL_TEXTURE0;
            GL13.glActiveTexture(unit);
        }
    }

    public static void _bindTexture(int texture) {
        if (texture != TEXTURES[activeTexture].binding) {
            TEXTURES[activeTexture].binding = texture;
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        }
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1,
                                          int dstY1, int mask, int filter) {
        GL30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
    }

    static class BooleanState {
        private final int state;
        private boolean enabled;

        BooleanState(int state) {
            this.state = state;
        }

        void setEnabled(boolean enabled) {
            if (enabled != this.enabled) {
                this.enabled = enabled;
                if (enabled) GL11.glEnable(state); else GL11.glDisable(state);
            }
        }
    }

    static class BlendState {
        final BooleanState mode = new BooleanState(GL11.GL_BLEND);
        int srcRgb = GL11.GL_ONE;
        int dstRgb = GL11.GL_ZERO;
        int srcAlpha = GL11.GL_ONE;
        int dstAlpha = GL11.GL_ZERO;
    }

    static class DepthState {
        final BooleanState mode = new BooleanState(GL11.GL_DEPTH_TEST);
        boolean mask = true;
        int func = GL11.GL_LESS;
    }

    static class CullState {
        final BooleanState enable = new BooleanState(GL11.GL_CULL_FACE);
        int mode = GL11.GL_BACK;
    }

    static class ColorMask {
        boolean red = true;
        boolean green = true;
        boolean blue = true;
        boolean alpha = true;
    }

    static class TextureState {
        int binding;
    }

    /**
     * Only two factors are defined here, while Minecraft's SourceFactor lists every GL blend
     * factor.
     */
    public enum SourceFactor {
        ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    /**
     * Likewise only two, while Minecraft's DestFactor covers every GL blend factor.
     */
    public enum DestFactor {
        ZERO(GL11.GL_ZERO), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
