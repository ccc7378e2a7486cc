/*
 * Registers the mod under the shadered_compat id and provides the shared logger the diagnostics
 * and overlay code write to.
 */
package com.dalnetro;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(DalneTro.MOD_ID)
public class DalneTro {
    public static final String MOD_ID = "shadered_compat";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DalneTro() {
        LOGGER.info("Shadered Compat Fix loaded");
        FMLJavaModLoadingContext.get().getModEventBus().register(CompatShaders.class);
    }
}
