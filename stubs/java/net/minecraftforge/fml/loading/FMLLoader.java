/*
 * Stand-in for Forge's loader, the host's part of loading: starts the real Mixin library with the
 * mod's mixin config, then hands the game's classes to a class loader that applies it. Classes of
 * this package are loaded outside that class loader.
 */
package net.minecraftforge.fml.loading;

import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class FMLLoader {
    static ModClassLoader loader;

    private FMLLoader() {}

    /** Starts Mixin once and returns the class loader the game runs in. */
    public static synchronized ClassLoader boot() throws ReflectiveOperationException {
        if (loader != null) return loader;
        MixinBootstrap.init();
        // The stand-in reads the mixin config by the mod's id, as the jar manifest's MixinConfigs names it.
        Mixins.addConfiguration(ModClassLoader.modId() + ".mixins.json");
        Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        phase.setAccessible(true);
        phase.invoke(null, MixinEnvironment.Phase.INIT);
        phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((ForgeMixinService) MixinService.getService()).createTransformer();
        loader = new ModClassLoader(FMLLoader.class.getClassLoader(), transformer);
        return loader;
    }

    /** Starts the game in the stand-in host: {@code Main.main} runs inside the mixin class loader. */
    public static void main(String[] args) throws Exception {
        ClassLoader game = boot();
        Thread.currentThread().setContextClassLoader(game);
        Class.forName("net.minecraft.client.main.Main", true, game).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
