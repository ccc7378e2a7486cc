/*
 * Captures a fixed set of GL and RenderSystem state into an instance and writes it back later.
 * Both capture and restore assert the render thread. The captured state covers blending, depth,
 * culling, color mask and viewport, and the 2D bindings of the first eight texture units. It also
 * covers twelve RenderSystem shader-texture slots, the read and draw framebuffers, shader storage
 * buffer bindings, and the current shader, shader color and matrices. restore reapplies everything
 * through GlStateManager and RenderSystem rather than raw GL wherever those calls exist.
 */
package com.dalnetro;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL43;
import org.lwjgl.system.MemoryStack;

/**
 * Captures the GL and RenderSystem state that Shadered's rendering may change and restores
 * it afterwards through GlStateManager, so its caches match the restored state.
 */
public final class GlStateSnapshot {
    /**
     * Only units 0 to 7 are saved, so bindings on higher units are not restored.
     */
    private static final int TEXTURE_UNITS = 8;
    /**
     * Slots 0 to 11 of RenderSystem's shader-texture array are saved and restored.
     */
    private static final int SHADER_TEXTURES = 12;

    private boolean blend;
    private int blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha, blendEquation;
    private boolean depthTest;
    private int depthFunc;
    private boolean depthMask;
    private boolean cull;
    private final boolean[] colorMask = new boolean[4];

    private int activeTexture;
    private final int[] boundTextures = new int[TEXTURE_UNITS];
    private final int[] shaderTextures = new int[SHADER_TEXTURES];

    private int drawFramebuffer;
    private int readFramebuffer;

    private final int[] viewport = new int[4];

    /**
     * Decided once at capture time, so restore touches the SSBO bindings only if they were read.
     */
    private boolean hasSsbo;
    private int ssboGeneric;
    private int ssboIndexed0;
    // Client-side RenderSystem state.
    private ShaderInstance shader;
    private final float[] shaderColor = new float[4];
    private Matrix4f projection;
    private VertexSorting vertexSorting;
    private Matrix4f modelView;

    private GlStateSnapshot() {}

    public static GlStateSnapshot capture() {
        RenderSystem.assertOnRenderThread();
        GlStateSnapshot s = new GlStateSnapshot();

        s.blend = GL11.glIsEnabled(GL11.GL_BLEND);
        s.blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        s.blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        s.blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        s.blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        s.blendEquation = GL11.glGetInteger(GL14.GL_BLEND_EQUATION);

        s.depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        s.depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        s.depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);

        s.cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer mask = stack.malloc(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            for (int i = 0; i < 4; i++) s.colorMask[i] = mask.get(i) != 0;
            IntBuffer vp = stack.mallocInt(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
            vp.get(s.viewport);
        }

        // Reading each unit's binding requires activating it, so the original unit is reactivated
        // right after the loop.
        s.activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        for (int i = 0; i < TEXTURE_UNITS; i++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            s.boundTextures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        }
        GL13.glActiveTexture(s.activeTexture);
        for (int i = 0; i < SHADER_TEXTURES; i++) {
            s.shaderTextures[i] = RenderSystem.getShaderTexture(i);
        }

        s.drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        s.readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);

        // Shader storage buffer bindings exist only on GL 4.3+.
        s.hasSsbo = GL.getCapabilities().OpenGL43;
        if (s.hasSsbo) {
            // Only the generic binding and indexed slot 0 are saved.
            s.ssboGeneric = GL11.glGetInteger(GL43.GL_SHADER_STORAGE_BUFFER_BINDING);
            s.ssboIndexed0 = GL30.glGetIntegeri(GL43.GL_SHADER_STORAGE_BUFFER_BINDING, 0);
        }

        // Client-side render state, read straight from RenderSystem.
        s.shader = RenderSystem.getShader();
        float[] rgba = RenderSystem.getShaderColor();
        // The color and both matrices are copied into the snapshot's own storage, so the snapshot
        // keeps the captured values.
        System.arraycopy(rgba, 0, s.shaderColor, 0, 4);
        s.projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        s.vertexSorting = RenderSystem.getVertexSorting();
        s.modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        return s;
    }

    public void restore() {
        RenderSystem.assertOnRenderThread();
        // Each setting is applied through GlStateManager, so the value cached there matches what
        // GL ends up with.
        if (blend) GlStateManager._enableBlend(); else GlStateManager._disableBlend();
        GlStateManager._blendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
        GlStateManager._blendEquation(blendEquation);

        if (depthTest) GlStateManager._enableDepthTest(); else GlStateManager._disableDepthTest();
        GlStateManager._depthFunc(depthFunc);
        GlStateManager._depthMask(depthMask);

        if (cull) GlStateManager._enableCull(); else GlStateManager._disableCull();
        GlStateManager._colorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);

        for (int i = 0; i < TEXTURE_UNITS; i++) {
            // Binding a unit requires activating it first, so the saved active unit is set back
            // only after all eight units are done.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + i);
            GlStateManager._bindTexture(boundTextures[i]);
        }
        GlStateManager._activeTexture(activeTexture);
        for (int i = 0; i < SHADER_TEXTURES; i++) {
            RenderSystem.setShaderTexture(i, shaderTextures[i]);
        }

        // Read and draw framebuffers are rebound separately, because they may have been different
        // when captured.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);

        GlStateManager._viewport(viewport[0], viewport[1], viewport[2], viewport[3]);

        if (hasSsbo) {
            // glBindBufferBase also sets the generic binding point, so the generic binding is
            // restored after it to keep its saved value.
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, ssboIndexed0);
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssboGeneric);
        }

        // Re-set the previous shader instance itself; setShader takes a supplier.
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
        // The saved projection is restored together with its vertex sorting.
        RenderSystem.setProjectionMatrix(projection, vertexSorting);
        // Copies the saved values into RenderSystem's model-view matrix object in place.
        RenderSystem.getModelViewMatrix().set(modelView);
        // Drop BufferUploader's cached buffer state, since GL bindings were changed behind it.
        BufferUploader.m_231208_();
    }

}
