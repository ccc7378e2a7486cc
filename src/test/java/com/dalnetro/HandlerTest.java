/*
 * Drives Shadered's stage handler directly by posting single level stages, with a whole tick only
 * where a frame must finish. The tests cover when lights are uploaded and dropped, which AFTER_SKY
 * passes run under a pack, how a pass that throws is handled, whether GL state is left as found,
 * and GlCacheSync.
 */
package com.dalnetro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.renderer.complexpasses.SkyboxRenderPass;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.shader.lights.LightUploader;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.RenderLevelStageEvent.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.system.MemoryStack;

@ExtendWith(InGame.class)
class HandlerTest {
    /**
     * GREEN feeds passes; GREEN_PIXEL is its byte readback.
     */
    private static final float[] GREEN = {0, 1, 0, 1};
    private static final int[] GREEN_PIXEL = {0, 255, 0, 255};

    @Test
    void lightsFollowTheStagesAndThePack() throws Exception {
        Game.start();
        // Posting AFTER_LEVEL first starts the light count from a finished frame.
        Game.post(Stage.AFTER_LEVEL);
        LightUploader.addLight(new BlockEntity(1, 2, 3));
        Game.post(Stage.AFTER_SOLID_BLOCKS);
        // A queued light is not uploaded at AFTER_SOLID_BLOCKS but at AFTER_SKY, where the count
        // becomes 1. It stays 1 through AFTER_BLOCK_ENTITIES and drops to 0 at AFTER_LEVEL.
        assertEquals(0, LightUploader.uploadedLights);
        Game.post(Stage.AFTER_SKY);
        assertEquals(1, LightUploader.uploadedLights);
        Game.post(Stage.AFTER_BLOCK_ENTITIES);
        assertEquals(1, LightUploader.uploadedLights);
        Game.post(Stage.AFTER_LEVEL);
        assertEquals(0, LightUploader.uploadedLights);
        // With a pack the queued light is dropped, so nothing is left to upload after it.
        LightUploader.addLight(new BlockEntity(1, 2, 3));
        IrisApi.getInstance().shaderPackInUse = true;
        Game.post(Stage.AFTER_SKY);
        assertEquals(0, LightUploader.uploadedLights);
        IrisApi.getInstance().shaderPackInUse = false;
        Game.post(Stage.AFTER_SKY);
        // Even after the pack is switched off, AFTER_SKY uploads nothing, because the light was
        // dropped under the pack instead of being kept.
        assertEquals(0, LightUploader.uploadedLights);
    }

    @Test
    void skyPassesAreLeftOutAtAfterSkyUnderAPack() throws Exception {
        Game.start();
        ComplexPassRenderer renderer = ComplexPassRenderer.getInstance();
        SkyboxRenderPass sky = new SkyboxRenderPass(new SkyblockBatchData(), GREEN);
        renderer.addPass(RenderStage.AFTER_SKY, sky);
        renderer.addPass(RenderStage.AFTER_SKY, new RenderableComplexPass(GREEN, 0, 0, 0.5F, 0.5F, 0.5F));
        IrisApi.getInstance().shaderPackInUse = true;
        Game.post(Stage.AFTER_SKY);
        // Under a pack the skybox target keeps alpha 0, so the sky pass was skipped. The plain
        // pass still draws at (0.25, 0.25), inside its rectangle from 0 to 0.5.
        assertEquals(0, Game.pixel(sky.getSkyboxTarget(), 0.5F, 0.5F)[3]);
        assertArrayEquals(GREEN_PIXEL, Game.pixel(renderer.getRenderBuffer(), 0.25F, 0.25F));
        IrisApi.getInstance().shaderPackInUse = false;
        Game.post(Stage.AFTER_SKY);
        // With the pack off, the same sky pass does draw into its target.
        assertArrayEquals(GREEN_PIXEL, Game.pixel(sky.getSkyboxTarget(), 0.5F, 0.5F));
    }

    @Test
    void aThrowingPassIsLoggedOnceAndTheNextFrameStillRenders() throws Exception {
        Minecraft mc = Game.start();
        ComplexPassRenderer renderer = ComplexPassRenderer.getInstance();
        // This pass throws on every render, so it fails in both ticks below.
        renderer.addPass(RenderStage.AFTER_LEVEL, new RenderableComplexPass(GREEN, 0, 0, 1, 1, 0) {
            @Override
            public void render(RenderStage stage, PoseStack poseStack, int renderTick, float partialTick) {
                throw new IllegalArgumentException("broken pass");
            }
        });
        String log = Game.log(() -> {
            mc.runTick(0.5F);
            mc.runTick(0.5F);
        });
        // Splitting on the message and subtracting one counts how often it appears; two failing
        // frames must log it exactly once, and the log is shown if they don't.
        assertEquals(1, log.split("Shadered rendering failed in stage AFTER_LEVEL").length - 1, log);
        // Game.start drops the broken pass. A full-screen green pass must then show at the centre,
        // so the earlier failure does not block later frames.
        Game.start();
        renderer.addPass(RenderStage.AFTER_LEVEL, new RenderableComplexPass(GREEN, 0, 0, 1, 1, 0));
        mc.runTick(0.5F);
        assertArrayEquals(GREEN_PIXEL, Game.pixel(mc.m_91385_(), 0.5F, 0.5F));
    }

    @Test
    void glStateIsBackAsTheStageFoundIt() throws Exception {
        Game.start();
        ComplexPassRenderer.getInstance().addPass(RenderStage.AFTER_BLOCK_ENTITIES,
                new RenderableComplexPass(GREEN, 0, 0, 1, 1, 0.5F));
        IrisApi.getInstance().shaderPackInUse = true;
        Game.post(Stage.AFTER_SKY);
        // Unusual state is set before the stage: green and alpha writes off, ONE/ZERO blending and
        // scissor on. The stage must hand all of it back unchanged.
        RenderSystem.colorMask(true, false, true, false);
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        Game.post(Stage.AFTER_BLOCK_ENTITIES);
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        // Scissor is read and switched off before asserting, so a failed assertion does not leave
        // it enabled for later tests.
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        assertTrue(scissor);
        assertArrayEquals(new boolean[] {true, false, true, false}, colorMask());
        assertEquals(GL11.GL_ZERO, GL11.glGetInteger(GL11.GL_BLEND_DST));
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.defaultBlendFunc();
    }

    @Test
    void cacheSyncLetsTheNextCallReachGlAfterRawChanges() throws Exception {
        Minecraft mc = Game.start();
        // The main target's colour texture, bound through the cache.
        int texture = mc.m_91385_().m_83975_();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(texture);
        RenderSystem.enableBlend();
        RenderSystem.colorMask(true, true, true, true);
        // A pack changes GL behind the cache.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColorMask(true, true, true, false);
        // After the sync, the repeated cached calls must actually reach GL, which the three
        // queries then confirm.
        GlCacheSync.syncAll();
        GlStateManager._bindTexture(texture);
        RenderSystem.enableBlend();
        RenderSystem.colorMask(true, true, true, true);
        assertEquals(texture, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
        assertTrue(GL11.glIsEnabled(GL11.GL_BLEND));
        assertArrayEquals(new boolean[] {true, true, true, true}, colorMask());
    }

    private static boolean[] colorMask() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var mask = stack.malloc(4);
            // GL writes four bytes, and any nonzero byte counts as true.
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            return new boolean[] {mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0};
        }
    }
}
