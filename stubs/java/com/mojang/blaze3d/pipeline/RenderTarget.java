/*
 * Stand-in for Minecraft's RenderTarget (with Forge's stencil switch): a framebuffer with a colour
 * texture and, when asked for, a depth (or depth-stencil) texture.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83920_ = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public final boolean useDepth;
    private boolean stencilEnabled;
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** resize: recreates the buffers at the new size. */
    public void m_83941_(int width, int height, boolean onOsx) {
        if (f_83920_ != -1) {
            GL30.glDeleteFramebuffers(f_83920_);
            GL11.glDeleteTextures(colorTextureId);
            if (depthBufferId != -1) GL11.glDeleteTextures(depthBufferId);
        }
        f_83915_ = width;
        f_83916_ = height;
        f_83920_ = GL30.glGenFramebuffers();
        colorTextureId = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            depthBufferId = stencilEnabled
                    ? texture(GL30.GL_DEPTH24_STENCIL8, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8)
                    : texture(GL30.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, stencilEnabled ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthBufferId, 0);
        }
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Framebuffer incomplete");
        }
        m_83954_(onOsx);
    }

    /**
     * Only the two nearest filters are set here, so wrapping stays at GL's repeat default.
     * Minecraft's RenderTarget also clamps its textures to the edge and turns off depth compare on
     * its depth texture.
     */
    private int texture(int internalFormat, int format, int type) {
        int id = GL11.glGenTextures();
        GlStateManager._bindTexture(id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, f_83915_, f_83916_, 0, format, type, (java.nio.ByteBuffer) null);
        GlStateManager._bindTexture(0);
        return id;
    }

    public boolean isStencilEnabled() {
        return stencilEnabled;
    }

    public void enableStencil() {
        if (stencilEnabled) return;
        stencilEnabled = true;
        m_83941_(f_83915_, f_83916_, false);
    }

    /** setClearColor */
    public void m_83931_(float r, float g, float b, float a) {
        clearChannels[0] = r;
        clearChannels[1] = g;
        clearChannels[2] = b;
        clearChannels[3] = a;
    }

    /** clear */
    public void m_83954_(boolean onOsx) {
        m_83947_(true);
        GL11.glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        GL11.glClearDepth(1.0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT : 0) | (stencilEnabled ? GL11.GL_STENCIL_BUFFER_BIT : 0));
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** copyDepthFrom */
    public void m_83945_(RenderTarget other) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, other.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, other.f_83915_, other.f_83916_, 0, 0, f_83915_, f_83916_,
                GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) GlStateManager._viewport(0, 0, f_83915_, f_83916_);
    }

    /** getColorTextureId */
    public int m_83975_() {
        return colorTextureId;
    }

    /** getDepthTextureId */
    public int m_83980_() {
        return depthBufferId;
    }

    /** Stand-in drawing: fills a rectangle (fractions of the size) with a colour and a depth. */
    public void fill(float x0, float y0, float x1, float y1, float[] rgba, float depth) {
        m_83947_(true);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(Math.round(x0 * f_83915_), Math.round(y0 * f_83916_),
                Math.round((x1 - x0) * f_83915_), Math.round((y1 - y0) * f_83916_));
        GL11.glClearColor(rgba[0], rgba[1], rgba[2], rgba[3]);
        GL11.glClearDepth(depth);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT : 0));
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
}
