/*
 * Holds one snapshot of raw GL capabilities and modes read straight from the driver. capture()
 * reads them into a new instance, and restore() writes an instance's values back.
 * applyVanillaDefaults() overwrites the live state without touching any instance, so a caller
 * captures first, changes state and then restores. toString() renders the snapshot for logs and
 * also queries a few live values at call time.
 */
package com.dalnetro;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryStack;

/**
 * Captures and restores raw OpenGL enables and modes (front face, cull face mode, scissor,
 * stencil, polygon mode, depth clamp, clip distances, rasterizer discard, logic op, polygon
 * offset, depth range) that aren't covered by {@link GlStateSnapshot}.
 */
public final class RawGlState {
    /**
     * Clip distances 0 through 5 are saved and restored; higher ones are left alone.
     */
    private static final int CLIP_DISTANCES = 6;

    private int frontFace;
    private int cullFaceMode;
    private boolean scissor;
    private boolean stencilTest;
    private int polygonMode;
    private boolean depthClamp;
    private final boolean[] clipDistances = new boolean[CLIP_DISTANCES];
    private boolean rasterizerDiscard;
    private boolean logicOp;
    private boolean polygonOffsetFill;
    private double depthNear;
    private double depthFar;

    private RawGlState() {
    }

    public static RawGlState capture() {
        RawGlState s = new RawGlState();
        s.frontFace = GL11.glGetInteger(GL11.GL_FRONT_FACE);
        s.cullFaceMode = GL11.glGetInteger(GL11.GL_CULL_FACE_MODE);
        s.scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        s.stencilTest = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Room for two ints because GL_POLYGON_MODE can report separate front and back modes;
            // only the first is kept.
            IntBuffer mode = stack.mallocInt(2);
            GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, mode);
            s.polygonMode = mode.get(0);
            DoubleBuffer range = stack.mallocDouble(2);
            // Near and far are stored as doubles and handed back unchanged to glDepthRange in
            // restore.
            GL11.glGetDoublev(GL11.GL_DEPTH_RANGE, range);
            s.depthNear = range.get(0);
            s.depthFar = range.get(1);
        }
        s.depthClamp = GL11.glIsEnabled(GL32.GL_DEPTH_CLAMP);
        for (int i = 0; i < CLIP_DISTANCES; i++) {
            s.clipDistances[i] = GL11.glIsEnabled(GL30.GL_CLIP_DISTANCE0 + i);
        }
        s.rasterizerDiscard = GL11.glIsEnabled(GL30.GL_RASTERIZER_DISCARD);
        s.logicOp = GL11.glIsEnabled(GL11.GL_COLOR_LOGIC_OP);
        s.polygonOffsetFill = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);
        // The queries above may raise GL errors; clear them so they don't surface later.
        for (int i = 0; i < 8 && GL11.glGetError() != GL11.GL_NO_ERROR; i++) {
        }
        // The error drain above stops after eight reads, so it ends even if errors keep being
        // reported.
        return s;
    }

    /**
     * Sets the raw GL state to what Minecraft expects: counter-clockwise front faces, back-face
     * cull mode, filled polygons, full depth range and all the captured capabilities disabled.
     */
    public static void applyVanillaDefaults() {
        // Leaves the GL_CULL_FACE enable and the depth test untouched; only the cull face mode and
        // the listed capabilities change.
        GL11.glFrontFace(GL11.GL_CCW);
        GL11.glCullFace(GL11.GL_BACK);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
        GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        for (int i = 0; i < CLIP_DISTANCES; i++) {
            GL11.glDisable(GL30.GL_CLIP_DISTANCE0 + i);
        }
        GL11.glDisable(GL30.GL_RASTERIZER_DISCARD);
        GL11.glDisable(GL11.GL_COLOR_LOGIC_OP);
        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
        GL11.glDepthRange(0.0, 1.0);
    }

    /**
     * Writes back every value capture() read; the single saved polygon mode is applied to both
     * faces.
     */
    public void restore() {
        GL11.glFrontFace(frontFace);
        GL11.glCullFace(cullFaceMode);
        setEnabled(GL11.GL_SCISSOR_TEST, scissor);
        setEnabled(GL11.GL_STENCIL_TEST, stencilTest);
        GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, polygonMode);
        setEnabled(GL32.GL_DEPTH_CLAMP, depthClamp);
        for (int i = 0; i < CLIP_DISTANCES; i++) {
            setEnabled(GL30.GL_CLIP_DISTANCE0 + i, clipDistances[i]);
        }
        setEnabled(GL30.GL_RASTERIZER_DISCARD, rasterizerDiscard);
        setEnabled(GL11.GL_COLOR_LOGIC_OP, logicOp);
        setEnabled(GL11.GL_POLYGON_OFFSET_FILL, polygonOffsetFill);
        GL11.glDepthRange(depthNear, depthFar);
    }

    private static void setEnabled(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }

    @Override
    public String toString() {
        // Enabled clip distances are listed by index with no separator; e.g. with 0 and 2 enabled
        // the output is clipPlanes=[02].
        StringBuilder clips = new StringBuilder();
        for (int i = 0; i < CLIP_DISTANCES; i++) {
            if (clipDistances[i]) clips.append(i);
        }
        // Front face prints as CCW or CW, or as the raw enum value otherwise. The cull enable,
        // depth test and depth func are live queries made at call time, not captured values.
        return "frontFace=" + (frontFace == GL11.GL_CCW ? "CCW" : frontFace == GL11.GL_CW ? "CW" : frontFace)
                + " cullFace=" + cullFaceMode
                + " cullEnabled=" + GL11.glIsEnabled(GL11.GL_CULL_FACE)
                + " scissor=" + scissor
                + " stencilTest=" + stencilTest
                + " polygonMode=" + polygonMode
                + " depthClamp=" + depthClamp
                + " clipPlanes=[" + clips + "]"
                + " rasterizerDiscard=" + rasterizerDiscard
                + " logicOp=" + logicOp
                + " polyOffsetFill=" + polygonOffsetFill
                + " depthRange=" + depthNear + ".." + depthFar
                + " depthTest=" + GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
                + " depthFunc=" + GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
    }
}
