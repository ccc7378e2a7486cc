/*
 * Stand-in for Forge's transforming class loader: defines the game's, the mods' and the tests'
 * classes itself, each passed through the Mixin transformer; libraries come from the parent.
 */
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class ModClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.",
            "org.lwjgl.", "org.joml.", "org.slf4j.", "com.google.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "net.minecraftforge.fml.loading."};

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    ModClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("forge", parent);
        this.transformer = transformer;
    }

    /** The modId line of the mod's META-INF/mods.toml. */
    public static String modId() {
        try (InputStream in = FMLLoader.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            String line = new BufferedReader(new InputStreamReader(in)).lines().map(String::strip)
                    .filter(l -> l.startsWith("modId")).findFirst().orElseThrow();
            return line.substring(line.indexOf('=') + 1).strip().replace("\"", "");
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("No mod to load", e);
        }
    }

    static byte[] read(String name) throws IOException {
        try (InputStream in = FMLLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = read(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
