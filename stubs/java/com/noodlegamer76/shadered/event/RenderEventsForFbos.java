/* Stand-in for Shadered's level-stage handler: renders the passes of the matching stage. */
package com.noodlegamer76.shadered.event;

import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.util.RenderStage;

import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class RenderEventsForFbos {
    private RenderEventsForFbos() {}

    @SubscribeEvent
    public static void levelRenderEvent(RenderLevelStageEvent event) {
        for (RenderStage stage : RenderStage.values()) {
            if (stage.name().equals(event.getStage().name())) {
                ComplexPassRenderer.getInstance().render(stage, event.getPoseStack(), event.getRenderTick(), event.getPartialTick());
            }
        }
    }
}
