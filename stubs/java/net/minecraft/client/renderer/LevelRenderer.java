/*
 * Stand-in for Minecraft's LevelRenderer: draws a sky and a ground into the main target, renders
 * the block entities within their renderers' view distance, and posts Forge's level stages. With a
 * shader pack on, the pack's shadow pass comes first and its final pass last.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    public static final float[] SKY = {0.5F, 0.7F, 1.0F, 1.0F};
    public static final float[] GROUND = {0.3F, 0.6F, 0.2F, 1.0F};
    /** ticks */
    private int f_109477_;
    public final Map<BlockEntity, BlockEntityRenderer<BlockEntity>> blockEntities = new LinkedHashMap<>();

    /** tick */
    public void m_109823_() {
        f_109477_++;
    }

    /** renderLevel */
    public void m_109599_(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                          Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projectionMatrix) {
        IrisApi iris = IrisApi.getInstance();
        boolean pack = iris.isShaderPackInUse();
        if (pack) iris.renderShadowPass(this, poseStack, camera, partialTick);
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        main.fill(0.0F, 0.0F, 1.0F, 1.0F, SKY, 1.0F);
        post(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projectionMatrix, partialTick);
        main.fill(0.0F, 0.0F, 1.0F, 0.5F, GROUND, 0.9F);
        post(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, projectionMatrix, partialTick);
        renderBlockEntities(poseStack, camera, partialTick);
        post(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, projectionMatrix, partialTick);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projectionMatrix, partialTick);
        if (pack) iris.renderFinalPass(main);
    }

    private void post(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection, float partialTick) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, f_109477_, partialTick));
    }

    public void renderBlockEntities(PoseStack poseStack, Camera camera, float partialTick) {
        for (Map.Entry<BlockEntity, BlockEntityRenderer<BlockEntity>> entry : blockEntities.entrySet()) {
            BlockEntity be = entry.getKey();
            // Distance here is measured from the block entity's own coordinates, and every
            // renderer gets full-bright light 0xF000F0. The game measures from the block's centre
            // and passes the light at its position.
            double distance = Math.sqrt(Math.pow(be.x - camera.x, 2) + Math.pow(be.y - camera.y, 2) + Math.pow(be.z - camera.z, 2));
            if (distance <= entry.getValue().m_142163_()) entry.getValue().m_6922_(be, partialTick, poseStack, 0xF000F0);
        }
    }
}
