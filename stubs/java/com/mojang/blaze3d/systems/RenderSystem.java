/*
 * Stand-in for Minecraft's RenderSystem: the render thread check, the client-side render state
 * (shader, shader colour and textures, projection, model-view, vertex sorting) and the state calls
 * the mod makes, passed on to GlStateManager.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static Thread renderThread;
    private static final int[] shaderTextures = new int[12];
    private static ShaderInstance shader;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static final Matrix4f modelViewMatrix = new Matrix4f();

    private RenderSystem() {}

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    public static int getShaderTexture(int slot) { return shaderTextures[slot]; }
    public static void setShaderTexture(int slot, int texture) { shaderTextures[slot] = texture; }
    public static ShaderInstance getShader() { return shader; }
    /**
     * Like the other setters here, this applies at once on any thread, while Minecraft's records
     * the change as a render call when called off the render thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static float[] getShaderColor() { return shaderColor; }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    /**
     * These state calls pass straight on without the render thread assertion that Minecraft's
     * versions make first.
     */
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) { GlStateManager._colorMask(r, g, b, a); }
    public static void enableBlend() { GlStateManager._enableBlend(); }
    public static void disableDepthTest() { GlStateManager._disableDepthTest(); }
    public static void depthMask(boolean mask) { GlStateManager._depthMask(mask); }
    public static void disableCull() { GlStateManager._disableCull(); }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        GlStateManager._blendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }
}
