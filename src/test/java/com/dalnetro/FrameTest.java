/*
 * End-to-end checks that each run whole ticks of the game and read the results back from GL or
 * from Shadered's queues. Every test first calls Game.start to reset the shared game, then
 * switches a pack on by setting IrisApi's shaderPackInUse field between ticks. Colours are passed
 * in as floats and read back as bytes from 0 to 255.
 */
package com.dalnetro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.renderer.SkyblockRenderer;
import com.noodlegamer76.shadered.client.renderer.assimp.AssimpRenderer;
import com.noodlegamer76.shadered.client.renderer.block.MaxwellRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SkyblockEntityRenderer;
import com.noodlegamer76.shadered.client.renderer.block.SpaceCompressorBlockRenderer;
import com.noodlegamer76.shadered.client.renderer.complexpasses.SkyboxRenderPass;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * InGame runs each method again inside the game's class loader, so the mixins under test are
 * applied.
 */
@ExtendWith(InGame.class)
class FrameTest {
    /**
     * The same red twice: RED_RGBA is handed to passes, and RED is what a pixel of it reads back
     * as.
     */
    private static final float[] RED_RGBA = {1, 0, 0, 1};
    private static final int[] RED = {255, 0, 0, 255};

    @Test
    void modLoadsWithItsOverlayShader() throws Exception {
        Game.start();
        // Null here means registerShaders never ran during start, or the shader failed to load and
        // only an error was logged.
        assertNotNull(CompatShaders.irisOverlay);
    }

    @Test
    void passShowsWithoutAPackAndOverThePackFinalFrame() throws Exception {
        Minecraft mc = Game.start();
        addRedSquare();
        mc.runTick(0.5F);
        // The point (0.5, 0.5) lies inside the red square from 0.25 to 0.75, so the pass shows
        // without a pack.
        assertArrayEquals(RED, Game.pixel(mc.m_91385_(), 0.5F, 0.5F));
        IrisApi.getInstance().shaderPackInUse = true;
        mc.runTick(0.5F);
        assertArrayEquals(RED, Game.pixel(mc.m_91385_(), 0.5F, 0.5F));
        // The buffer started transparent, so only the pass is in it.
        assertEquals(0, Game.pixel(ComplexPassRenderer.getInstance().getRenderBuffer(), 0.1F, 0.9F)[3]);
        // The point (0.1, 0.9) lies outside the square, so the final frame keeps the pack's sky
        // there, with its red channel scaled to a byte and rounded.
        assertEquals(Math.round(IrisApi.PACK_SKY[0] * 255), Game.pixel(mc.m_91385_(), 0.1F, 0.9F)[0]);
    }

    @Test
    void overlayReportsAMissingShaderAndAMissingEndOfFrameHook() throws Exception {
        Minecraft mc = Game.start();
        addRedSquare();
        IrisApi.getInstance().shaderPackInUse = true;
        ShaderInstance shader = CompatShaders.irisOverlay;
        // Clearing the static shader acts like a failed load; the finally block puts it back
        // because later tests share the same field.
        CompatShaders.irisOverlay = null;
        try {
            assertTrue(Game.log(() -> mc.runTick(0.5F)).contains("overlay shader didn't load"));
        } finally {
            CompatShaders.irisOverlay = shader;
        }
        // With no overlay shader nothing is drawn over the pack frame, so even the centre shows
        // the pack's sky red instead of the square.
        assertEquals(Math.round(IrisApi.PACK_SKY[0] * 255), Game.pixel(mc.m_91385_(), 0.5F, 0.5F)[0]);
        String log = Game.log(() -> {
            // Eight AFTER_BLOCK_ENTITIES posts without a tick between them must stay quiet.
            for (int i = 0; i < 8; i++) Game.post(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES);
        });
        assertFalse(log.contains("end-of-frame hook not running"));
        // The ninth such post is the one that must log the missing end-of-frame hook.
        log = Game.log(() -> Game.post(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES));
        mc.runTick(0.5F);
        assertTrue(log.contains("end-of-frame hook not running"));
    }

    @Test
    void skyIsDrawnBeforeTheLevelUnderAPack() throws Exception {
        Minecraft mc = Game.start();
        // The sky pass colour is pure blue, which reads back as {0, 0, 255, 255} in the skybox
        // target.
        SkyboxRenderPass sky = new SkyboxRenderPass(new SkyblockBatchData(), new float[] {0, 0, 1, 1});
        ComplexPassRenderer.getInstance().addPass(RenderStage.AFTER_SKY, sky);
        IrisApi.getInstance().shaderPackInUse = true;
        mc.runTick(0.5F);
        assertArrayEquals(new int[] {0, 0, 255, 255}, Game.pixel(sky.getSkyboxTarget(), 0.5F, 0.5F));
    }

    @Test
    void viewBobReachesTheAssimpViewOnlyWithAPack() throws Exception {
        Minecraft mc = Game.start();
        // A Maxwell block entity two blocks along z makes the Assimp renderer set its ViewMat
        // uniform during the tick.
        mc.f_91060_.blockEntities.put(new BlockEntity(0, 0, 2), new MaxwellRenderer());
        mc.f_91063_.bob = 0.5F;
        // The view expected without bob is a half turn, π radians, about Y.
        Matrix4f view = new Matrix4f().rotateY((float) Math.PI);
        mc.runTick(0.5F);
        // Without a pack, the bob of 0.5 must not reach ViewMat; the matrices are compared within
        // 1e-5.
        assertTrue(view.equals(viewMat(), 1e-5F));
        IrisApi.getInstance().shaderPackInUse = true;
        mc.runTick(0.5F);
        mc.f_91063_.bob = 0;
        // With a pack, ViewMat must be a (0, 0.5, 0) translation times the plain view. Resetting
        // bob after the tick changes only later ticks, not the uniform already set.
        assertTrue(new Matrix4f().translation(0, 0.5F, 0).mul(view).equals(viewMat(), 1e-5F));
    }

    @Test
    void shaderedBlocksSkipTheShadowPass() throws Exception {
        Minecraft mc = Game.start();
        mc.f_91060_.blockEntities.put(new BlockEntity(0, 0, 2), new SkyblockEntityRenderer());
        SkyblockRenderer.spaceData.queued.clear();
        IrisApi.getInstance().shaderPackInUse = true;
        mc.runTick(0.5F);
        // One skyblock block entity under a pack must leave exactly one queued entry, so the
        // shadow pass adds none.
        assertEquals(1, SkyblockRenderer.spaceData.queued.size());
    }

    @Test
    void viewDistanceFollowsTheRenderDistanceButNotBelow64() throws Exception {
        Minecraft mc = Game.start();
        // The two compressors stand 150 and 60 blocks away along z.
        mc.f_91060_.blockEntities.put(new BlockEntity(0, 0, 150), new SpaceCompressorBlockRenderer());
        mc.f_91060_.blockEntities.put(new BlockEntity(0, 0, 60), new SpaceCompressorBlockRenderer());
        SkyblockRenderer.stormyData.queued.clear();
        mc.runTick(0.5F);
        // At 12 chunks the limit is 12 × 16 = 192 blocks, so both are queued.
        assertEquals(2, SkyblockRenderer.stormyData.queued.size());
        SkyblockRenderer.stormyData.queued.clear();
        mc.f_91066_.renderDistance = 3;
        mc.runTick(0.5F);
        // At 3 chunks, 3 × 16 = 48 is raised to the floor of 64, which keeps the one at 60 and
        // drops the one at 150.
        assertEquals(1, SkyblockRenderer.stormyData.queued.size());
    }

    @Test
    void diagnosticsReportAtTheThirdAndThe300thPackFrameOnly() throws Exception {
        Minecraft mc = Game.start();
        ComplexPassRenderer.getInstance().addPass(RenderStage.AFTER_SKY,
                new RenderableComplexPass(RED_RGBA, 0, 0, 0.1F, 0.1F, 0.5F));
        // One tick runs without a pack before the 302 ticks with one.
        mc.runTick(0.5F);
        IrisApi.getInstance().shaderPackInUse = true;
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 302; i++) log.append(Game.log(() -> mc.runTick(0.5F)));
        Set<String> frames = new TreeSet<>();
        Matcher m = Pattern.compile("Iris check \\(shaders-on #\\d+, frame (\\d+)\\)").matcher(log);
        while (m.find()) frames.add(m.group(1));
        // The TreeSet merges repeats, so each of frames 3 and 300 must report at least once and no
        // other frame may report.
        assertEquals(Set.of("3", "300"), frames);
    }

    /** A red square over the middle of the frame, drawn after the block entities. */
    private static void addRedSquare() {
        // Depth 0.5, spanning 0.25 to 0.75 of the width and of the height.
        ComplexPassRenderer.getInstance().addPass(RenderStage.AFTER_BLOCK_ENTITIES,
                new RenderableComplexPass(RED_RGBA, 0.25F, 0.25F, 0.75F, 0.75F, 0.5F));
    }

    private static Matrix4f viewMat() {
        // Copies the Assimp shader's ViewMat uniform buffer into a matrix that can be compared.
        return new Matrix4f().set(AssimpRenderer.shader().m_173356_("ViewMat").getFloatBuffer());
    }
}
