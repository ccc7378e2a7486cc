/*
 * Helpers shared by the tests: Game.start creates the game on its first call and, on every call,
 * resets the state the tests change. The other helpers post one level stage outside a tick, read
 * one pixel back from a framebuffer, and capture the output of an action.
 */
package com.dalnetro;

import com.dalnetro.mixin.ComplexPassRendererAccessor;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/** The stand-in game, started once, and what tests read back from it. */
final class Game {
    private Game() {}

    static Minecraft start() throws Exception {
        // The 64×48 game is built only once; later calls reuse the instance that m_91087_ returns.
        if (Minecraft.m_91087_() == null) new Minecraft(64, 48).f_91073_ = new Object();
        Minecraft mc = Minecraft.m_91087_();
        ((ComplexPassRendererAccessor) ComplexPassRenderer.getInstance()).dalneTro$getComplexPasses().clear();
        mc.f_91060_.blockEntities.clear();
        mc.f_91066_.renderDistance = 12;
        IrisApi.getInstance().shaderPackInUse = false;
        return mc;
    }

    /** Posts one level stage on Forge's bus, as the level render does. */
    static void post(RenderLevelStageEvent.Stage stage) {
        // Each post uses a fresh pose stack, an identity matrix, tick 1 and partial tick 0.5.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(), 1, 0.5F));
    }

    static int[] pixel(RenderTarget target, float x, float y) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer rgba = stack.malloc(4);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
            // Fractions are scaled and truncated: on the 64×48 target, (0.5, 0.5) reads pixel (32,
            // 24). GL counts rows from the bottom, so a y of 0.9 is near the top.
            GL11.glReadPixels((int) (x * target.f_83915_), (int) (y * target.f_83916_), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
            // The mask turns Java's signed bytes into the range 0 to 255.
            return new int[] {rgba.get(0) & 0xFF, rgba.get(1) & 0xFF, rgba.get(2) & 0xFF, rgba.get(3) & 0xFF};
        }
    }

    /** What the log printed while the action ran. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only writes that reach System.err while the action runs are captured; the old stream is
        // put back even if the action throws.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
