package com.dalnetro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class FrameTest {
    private static final int[] RED = {255, 0, 0, 255};

    @Test
    void modLoadsWithItsOverlayShader() throws Exception {
        Game.start();
        assertEquals(true, CompatShaders.irisOverlay != null);
    }

    @Test
    void passShowsWithoutAPackAndOverThePackFinalFrame() throws Exception {
        Minecraft mc = Game.start();
        ComplexPassRenderer.getInstance().addPass(RenderStage.AFTER_BLOCK_ENTITIES,
                new RenderableComplexPass(new float[] {1, 0, 0, 1}, 0.25F, 0.25F, 0.75F, 0.75F, 0.5F));
        mc.runTick(0.5F);
        assertArrayEquals(RED, Game.pixel(mc.m_91385_(), 0.5F, 0.5F));
        IrisApi.getInstance().shaderPackInUse = true;
        mc.runTick(0.5F);
        assertArrayEquals(RED, Game.pixel(mc.m_91385_(), 0.5F, 0.5F));
        // The buffer started transparent, so only the pass is in it.
        assertEquals(0, Game.pixel(ComplexPassRenderer.getInstance().getRenderBuffer(), 0.1F, 0.9F)[3]);
        assertEquals(Math.round(IrisApi.PACK_SKY[0] * 255), Game.pixel(mc.m_91385_(), 0.1F, 0.9F)[0]);
    }
}
