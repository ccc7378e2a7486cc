/*
 * Stand-in for the Minecraft client: a hidden GLFW window with a GL 3.2 core context, the main
 * render target, the level and game renderers, the options, and a game loop step. Creating it
 * loads the mods, as the game does at start.
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.fml.ModLoader;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = System.getProperty("os.name").startsWith("Mac");
    private static Minecraft instance;
    /** options */
    public final Options f_91066_ = new Options();
    /** level: the stand-in only tells whether one is loaded. */
    public Object f_91073_;
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final RenderTarget mainRenderTarget;
    private final ResourceProvider resources = location -> {
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream("assets/" + location.namespace + "/" + location.path);
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };

    public Minecraft(int width, int height) throws ReflectiveOperationException, java.io.IOException {
        instance = this;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW couldn't start (no display?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft", MemoryUtil.NULL, MemoryUtil.NULL);
        if (window == MemoryUtil.NULL) throw new IllegalStateException("No GL 3.2 core context");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        mainRenderTarget = new TextureTarget(width, height, true, f_91002_);
        ModLoader.loadMods(resources);
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getResourceManager */
    public ResourceProvider m_91098_() {
        return resources;
    }

    /** One pass of the game loop: a level tick, then a frame. */
    public void runTick(float partialTick) {
        f_91060_.m_109823_();
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
    }
}
