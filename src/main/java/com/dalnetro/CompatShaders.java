/*
 * Loads the mod's core shaders when the game (re)loads its shaders, the way Forge mods register
 * them. A shader that fails to load stays null, and its users report that themselves.
 */
package com.dalnetro;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The mod's shaders; registered on the mod event bus. */
public final class CompatShaders {
    /** Draws one captured Shadered layer over the shader pack's frame (IrisOverlay). */
    public static ShaderInstance irisOverlay;

    private CompatShaders() {}

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation(DalneTro.MOD_ID, "iris_overlay"), DefaultVertexFormat.f_85817_),
                    shader -> irisOverlay = shader);
        } catch (IOException e) {
            DalneTro.LOGGER.error("Couldn't load the overlay shader", e);
        }
    }
}
