/*
 * Stand-in for the game's start: opens the client, queues a few of Shadered's passes and block
 * entities, and runs frames with the shader pack off and then on, printing what each frame left
 * on screen.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.renderer.SkyblockRenderer;
import com.noodlegamer76.shadered.client.renderer.block.MaxwellRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SkyEmitterRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SkyblockEntityRenderer;
import com.noodlegamer76.shadered.client.renderer.complexpasses.SkyboxRenderPass;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.shader.lights.LightUploader;

import java.nio.ByteBuffer;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * Unlike the game's Main, which parses launch options and runs the client until its window closes,
 * this one runs a fixed number of frames: the first argument, or six without one.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = new Minecraft(320, 240);
        mc.f_91073_ = new Object();
        ComplexPassRenderer passes = ComplexPassRenderer.getInstance();
        SkyblockRenderer.spaceRenderPass = new SkyboxRenderPass(SkyblockRenderer.spaceData, new float[] {0.1F, 0.0F, 0.3F, 1.0F});
        passes.addPass(RenderStage.AFTER_SKY, SkyblockRenderer.spaceRenderPass);
        passes.addPass(RenderStage.AFTER_BLOCK_ENTITIES, new RenderableComplexPass(new float[] {0.8F, 0.2F, 0.8F, 1.0F}, 0.4F, 0.3F, 0.6F, 0.7F, 0.5F));
        mc.f_91060_.blockEntities.put(new BlockEntity(0, 0, 100), new SkyblockEntityRenderer());
        mc.f_91060_.blockEntities.put(new BlockEntity(-1, 0, 3), new MaxwellRenderer());
        mc.f_91060_.blockEntities.put(new BlockEntity(1, 0, 3), new SkyEmitterRenderer());
        int frames = args.length > 0 ? Integer.parseInt(args[0]) : 6;
        for (int frame = 1; frame <= frames; frame++) {
            IrisApi.getInstance().shaderPackInUse = frame > frames / 2;
            mc.f_91063_.bob = 0.05F * (frame % 2);
            mc.runTick(0.5F);
            RenderTarget main = mc.m_91385_();
            System.out.printf("frame %d, shader pack %s: Shadered pass at centre %s, Maxwell %s, ground %s, space skybox %s, lights in buffer %d%n",
                    frame, IrisApi.getInstance().shaderPackInUse ? "on" : "off", pixel(main, 0.5F, 0.5F), pixel(main, 0.64F, 0.5F),
                    pixel(main, 0.1F, 0.1F), pixel(SkyblockRenderer.spaceRenderPass.getSkyboxTarget(), 0.5F, 0.5F), LightUploader.uploadedLights);
        }
    }

    private static String pixel(RenderTarget target, float x, float y) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer rgba = stack.malloc(4);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
            GL11.glReadPixels((int) (x * target.f_83915_), (int) (y * target.f_83916_), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
            return String.format("rgba(%d,%d,%d,%d)", rgba.get(0) & 0xFF, rgba.get(1) & 0xFF, rgba.get(2) & 0xFF, rgba.get(3) & 0xFF);
        }
    }
}
