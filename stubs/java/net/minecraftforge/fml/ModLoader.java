/*
 * Stand-in for Forge's mod loading: constructs the @Mod class of the mod id in META-INF/mods.toml,
 * found among the classes beside that file, and posts the shader loading event on the mod bus.
 * Shadered, loaded beside it, registers its level-stage handler on the Forge bus.
 */
package net.minecraftforge.fml;

import com.noodlegamer76.shadered.event.RenderEventsForFbos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.ModClassLoader;

public final class ModLoader {
    private ModLoader() {}

    public static void loadMods(ResourceProvider resources) throws IOException, ReflectiveOperationException {
        MinecraftForge.EVENT_BUS.register(RenderEventsForFbos.class);
        String modId = ModClassLoader.modId();
        Path root;
        try {
            root = Path.of(ModLoader.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(f -> f.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod;")) continue;
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, true, ModLoader.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) type.getConstructor().newInstance();
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterShadersEvent(resources));
    }
}
