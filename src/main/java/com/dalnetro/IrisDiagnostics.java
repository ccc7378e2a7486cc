/*
 * Writes diagnostic log lines about GL state, matrices, skybox batches and pixel contents while
 * Iris shaders run. onFrame has to be called every frame to keep the session and frame counters
 * current, and reporting() tells a caller when the log methods are worth calling. Every line
 * carries the prefix built from those counters. logQueued fills an identity set of skies with
 * queued blocks, which logSkies later reads through logResult, so logQueued should run earlier in
 * the same frame. Pixel reads go through GL read framebuffers and native buffers that are freed in
 * finally blocks.
 */
package com.dalnetro;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.noodlegamer76.shadered.client.renderer.SkyblockRenderer;
import com.noodlegamer76.shadered.client.renderer.complexpasses.SkyboxRenderPass;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Diagnostic logging for running under Iris. All of it is gated behind a frame counter that only
 * counts frames where Iris is active, and reports only at the 3rd and the 300th frame of each
 * shaders-on session, so it produces a handful of labeled log lines.
 */
public final class IrisDiagnostics {
    private IrisDiagnostics() {
    }

    /**
     * True while the previous onFrame call saw Iris active; a change from false to true starts a
     * new session.
     */
    private static boolean wasIris;
    /**
     * Number of shaders-on sessions seen so far, starting at 1 for the first one.
     */
    private static int session;
    /**
     * Iris-active frames in the current session; the first such frame is 1, because onFrame resets
     * to 0 and then increments.
     */
    private static int frame;

    /** Counts frames where Iris is active; call once per frame. */
    public static void onFrame(boolean iris) {
        // Any frame without Iris ends the session, so the next Iris frame opens a new one and
        // reporting() stays false meanwhile.
        if (!iris) {
            wasIris = false;
            return;
        }
        // E.g. off, on, on gives session 1 with frames 1 and 2; a later off, on starts session 2
        // at frame 1.
        if (!wasIris) {
            wasIris = true;
            session++;
            frame = 0;
        }
        frame++;
    }

    /** True on the frames worth logging: the 3rd and the 300th of a shaders-on session. */
    public static boolean reporting() {
        // wasIris is checked too, so a counter left at 3 or 300 after Iris turns off doesn't keep
        // reporting.
        return wasIris && (frame == 3 || frame == 300);
    }

    private static String prefix() {
        // E.g. session 2 at frame 300 gives "Iris check (shaders-on #2, frame 300): ".
        return "Iris check (shaders-on #" + session + ", frame " + frame + "): ";
    }

    /** Logs the raw GL state found at a stage; after the sky also the blend state. */
    public static void logGlState(RenderStage stage, RawGlState raw) {
        DalneTro.LOGGER.info(prefix() + "{} state left by Iris/Sodium: {}", stage, raw);
        if (stage == RenderStage.AFTER_SKY) {
            logBlendState();
        }
    }

    /** Logs the projection and model-view matrices in effect at a stage. */
    public static void logMatrices(RenderStage stage, Matrix4f worldProjection) {
        // Both RenderSystem matrices are read at the moment of the call, so they show whatever was
        // set just before it; worldProjection is the caller's own matrix.
        DalneTro.LOGGER.info(prefix() + "{} projection set: {} | world projection: {} | model-view set: {}",
                stage,
                describe(RenderSystem.getProjectionMatrix()),
                describe(worldProjection),
                describe(RenderSystem.getModelViewMatrix()));
    }

    private static String describe(Matrix4f m) {
        if (m == null) return "null";
        // In JOML naming m23 is column 2, row 3 and m33 the bottom-right entry. A perspective
        // projection has m23 = -1 and m33 = 0, while orthographic and affine matrices have 0 and
        // 1, which is what this test checks.
        String kind = (m.m33() == 1.0f && m.m23() == 0.0f) ? "orthographic/affine" : "perspective";
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale, so the log
        // reads the same everywhere.
        return String.format(Locale.ROOT, "%s [m00=%.3f m11=%.3f m22=%.4f m32=%.3f m23=%.1f translation=(%.1f, %.1f, %.1f)]",
                kind, m.m00(), m.m11(), m.m22(), m.m32(), m.m23(), m.m30(), m.m31(), m.m32());
    }

    /** Dumps the color write mask and the blend state. */
    public static void logBlendState() {
        // Four bytes, one per channel, because glGetBooleanv writes each GL boolean as a byte;
        // finally frees the native buffer even if the query throws.
        ByteBuffer mask = MemoryUtil.memAlloc(4);
        String colorMask;
        try {
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            colorMask = "r=" + (mask.get(0) != 0) + " g=" + (mask.get(1) != 0)
                    + " b=" + (mask.get(2) != 0) + " a=" + (mask.get(3) != 0);
        } finally {
            MemoryUtil.memFree(mask);
        }
        DalneTro.LOGGER.info(prefix() + "color write mask Iris left: {}", colorMask);
        // Blend factors are logged as raw GL enum integers, not names.
        DalneTro.LOGGER.info(prefix() + "blend state Iris left: enabled={} rgb={}/{} alpha={}/{}",
                GL11.glIsEnabled(GL11.GL_BLEND),
                GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));
    }

    /**
     * Stays -1 until recordDepthCopyError is first called, so a report before any depth copy shows
     * -1 rather than 0.
     */
    private static int lastDepthCopyError = -1;

    /** Records the GL error of the depth copy for the next report. */
    public static void recordDepthCopyError(int error) {
        lastDepthCopyError = error;
    }

    /** Logs how many skyboxes have queued blocks this frame and remembers which. */
    public static void logQueued() {
        // Only the ten built-in batch fields are counted here; addon skies are reached only
        // through DATA_LIST below.
        SkyblockBatchData[] batches = {
                SkyblockRenderer.spaceData, SkyblockRenderer.stormyData, SkyblockRenderer.oceanData,
                SkyblockRenderer.endData, SkyblockRenderer.endSkyData, SkyblockRenderer.eclipseData,
                SkyblockRenderer.iridiaData, SkyblockRenderer.forestData, SkyblockRenderer.lightData,
                SkyblockRenderer.mimicData
        };
        int builtInPopulated = 0;
        for (SkyblockBatchData data : batches) {
            if (!data.isEmpty()) builtInPopulated++;
        }
        // Rebuilt from scratch on each call, so it holds only what the latest logQueued saw and
        // never skies queued in earlier frames.
        queuedSkies.clear();
        for (var entry : SkyblockRenderer.DATA_LIST.entrySet()) {
            if (!entry.getKey().isEmpty()) queuedSkies.add(entry.getKey());
        }
        // The first count covers only the ten built-in fields; the second covers every non-empty
        // key in DATA_LIST.
        DalneTro.LOGGER.info(prefix() + "Shadered skybox types with queued blocks={}, skies with queued blocks (incl. addons)={}, skyboxes known (DATA_LIST)={}",
                builtInPopulated, queuedSkies.size(), SkyblockRenderer.DATA_LIST.size());
    }

    /**
     * Identity-based set: batch objects are matched by reference, not equals, consistent with the
     * == checks in skyName. Written by logQueued, read by logSkies.
     */
    private static final Set<SkyblockBatchData> queuedSkies =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** Logs the center pixel of each queued sky's texture. */
    private static void logSkies() {
        // i counts every DATA_LIST entry, skipped or not, so the logged number is the entry's
        // 1-based position; e.g. if only the second entry is queued it logs sky #2.
        int i = 0;
        for (var entry : SkyblockRenderer.DATA_LIST.entrySet()) {
            i++;
            // Only skies with queued blocks are of interest; the others aren't drawn this frame.
            if (!queuedSkies.contains(entry.getKey())) continue;
            // The map value is a texture name that may be null; null is logged as "none" and not
            // read.
            Integer texture = entry.getValue();
            DalneTro.LOGGER.info(prefix() + "sky #{} ({}): texture {} center pixel {}",
                    i, skyName(entry.getKey()), texture,
                    texture == null ? "none" : textureCenterPixel(texture));
        }
    }

    /** Logs the center pixel of the skybox target of every sky pass in use. */
    public static void logSkyTargets(String when) {
        StringBuilder line = new StringBuilder();
        int i = 0;
        // Pass numbers are 1-based positions among all sky passes, skipped ones included.
        for (RenderableComplexPass pass : SkyRedraw.skyPasses()) {
            i++;
            SkyblockBatchData data = batchOf(pass);
            // Passes whose batch can't be read, or whose sky the usage check reports as unused,
            // are left out of the line.
            if (data == null || !recentlyUsed(data)) continue;
            RenderTarget target = targetOf(pass);
            line.append(" pass#").append(i).append('(').append(skyName(data)).append(")=")
                    .append(target == null ? "no target" : centerPixel(target));
        }
        // An empty builder means no pass qualified, which is logged as " none in use".
        DalneTro.LOGGER.info(prefix() + "skybox targets {}:{}", when,
                line.length() == 0 ? " none in use" : line);
    }

    /**
     * Reads the batchData field by reflection. getDeclaredField looks only at the pass's runtime
     * class, not its superclasses, and any failure yields null.
     */
    private static SkyblockBatchData batchOf(Object skyPass) {
        try {
            Field field = skyPass.getClass().getDeclaredField("batchData");
            field.setAccessible(true);
            return (SkyblockBatchData) field.get(skyPass);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Same reflective read for skyboxTarget; a null result shows up as "no target" in
     * logSkyTargets.
     */
    private static RenderTarget targetOf(Object skyPass) {
        try {
            Field field = skyPass.getClass().getDeclaredField("skyboxTarget");
            field.setAccessible(true);
            return (RenderTarget) field.get(skyPass);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Cached result of the one-time lookup; null means the class or method wasn't found.
     */
    private static Method recentlyUsedMethod;
    /**
     * Set before the lookup so that a failed lookup is not retried on later calls.
     */
    private static boolean recentlyUsedLooked;

    private static boolean recentlyUsed(SkyblockBatchData data) {
        if (!recentlyUsedLooked) {
            recentlyUsedLooked = true;
            try {
                Class<?> skyUsage = Class.forName("com.example.skyblocks.client.SkyUsage");
                recentlyUsedMethod = skyUsage.getMethod("recentlyUsed", SkyblockBatchData.class);
            } catch (ReflectiveOperationException | LinkageError e) {
                // Without the usage tracker every sky counts as in use.
                recentlyUsedMethod = null;
            }
        }
        if (recentlyUsedMethod == null) return true;
        try {
            // Invoked with a null receiver, so it works only for a static method; any invocation
            // failure also counts the sky as in use.
            return (Boolean) recentlyUsedMethod.invoke(null, data);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return true;
        }
    }

    /**
     * Matches by reference against the ten built-in batch fields; anything else, null included, is
     * reported as an addon sky.
     */
    private static String skyName(SkyblockBatchData data) {
        if (data == SkyblockRenderer.spaceData) return "space";
        if (data == SkyblockRenderer.stormyData) return "stormy";
        if (data == SkyblockRenderer.oceanData) return "ocean";
        if (data == SkyblockRenderer.endData) return "end";
        if (data == SkyblockRenderer.endSkyData) return "end sky";
        if (data == SkyblockRenderer.eclipseData) return "eclipse";
        if (data == SkyblockRenderer.iridiaData) return "iridia";
        if (data == SkyblockRenderer.forestData) return "forest";
        if (data == SkyblockRenderer.lightData) return "light";
        if (data == SkyblockRenderer.mimicData) return "mimic";
        return "addon sky";
    }

    /**
     * Reads one pixel of a bare texture by attaching it to a temporary framebuffer bound for
     * reading. finally restores the previous read binding and deletes the framebuffer. E.g. a
     * 512x256 texture is sampled at (256, 128).
     */
    private static String textureCenterPixel(int texture) {
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int framebuffer = GL30.glGenFramebuffers();
        ByteBuffer pixel = MemoryUtil.memAlloc(4);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, texture, 0);
            int width = sizeOf(texture, GL11.GL_TEXTURE_WIDTH);
            int height = sizeOf(texture, GL11.GL_TEXTURE_HEIGHT);
            GL11.glReadPixels(width / 2, height / 2, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
            // Bytes are masked with 0xFF so channels print as 0..255 rather than as signed values.
            return "rgba(" + (pixel.get(0) & 0xFF) + "," + (pixel.get(1) & 0xFF) + ","
                    + (pixel.get(2) & 0xFF) + "," + (pixel.get(3) & 0xFF) + ") size " + width + "x" + height;
        } finally {
            MemoryUtil.memFree(pixel);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
            GL30.glDeleteFramebuffers(framebuffer);
        }
    }

    /**
     * Queries the level-0 width or height by binding the texture briefly and then rebinding
     * whatever 2D texture was bound before.
     */
    private static int sizeOf(int texture, int parameter) {
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        int value = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, parameter);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return value;
    }

    /** Logs the depth copy error, the contents of Shadered's buffer and the sky pixels. */
    public static void logResult(RenderTarget renderBuffer) {
        // Also reads the center pixel of the built-in space skybox pass, whichever skies are
        // queued.
        DalneTro.LOGGER.info(prefix() + "depth copy GL error={} (0 = ok), Shadered buffer: {}, space skybox center pixel: {}",
                lastDepthCopyError, pixelStats(renderBuffer), centerPixel(skyboxTarget(SkyblockRenderer.spaceRenderPass)));
        // Runs after the summary line so the per-sky lines follow it; it relies on queuedSkies
        // from the latest logQueued.
        logSkies();
    }

    private static RenderTarget skyboxTarget(SkyboxRenderPass pass) {
        // A null pass gives a null target, which centerPixel reports as "none".
        return pass == null ? null : pass.getSkyboxTarget();
    }

    private static String pixelStats(RenderTarget target) {
        // Zero or negative sizes are reported as "none" before anything is allocated.
        if (target == null || target.f_83915_ <= 0 || target.f_83916_ <= 0) return "none";
        // The two size fields are used as width and height for the read, so every pixel comes
        // back; e.g. 1920x1080 is 2,073,600 pixels in an 8,294,400-byte native buffer.
        int count = target.f_83915_ * target.f_83916_;
        ByteBuffer pixels = MemoryUtil.memAlloc(count * 4);
        try {
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
            GL11.glReadPixels(0, 0, target.f_83915_, target.f_83916_, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            int withAlpha = 0;
            int colorNoAlpha = 0;
            for (int i = 0; i < count; i++) {
                int r = pixels.get(i * 4) & 0xFF;
                int g = pixels.get(i * 4 + 1) & 0xFF;
                int b = pixels.get(i * 4 + 2) & 0xFF;
                int a = pixels.get(i * 4 + 3) & 0xFF;
                // A pixel counts as visible when its alpha is nonzero. Otherwise it counts only if
                // some color channel is nonzero, so (10,0,0,0) is color with zero alpha and
                // (0,0,0,0) lands in neither count.
                if (a > 0) withAlpha++;
                else if (r + g + b > 0) colorNoAlpha++;
            }
            return withAlpha + " visible px, " + colorNoAlpha + " px with color but zero alpha, of " + count;
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    private static String centerPixel(RenderTarget target) {
        if (target == null || target.f_83915_ <= 0 || target.f_83916_ <= 0) return "none";
        ByteBuffer pixel = MemoryUtil.memAlloc(4);
        try {
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
            // Integer halving picks the pixel just past the middle on even sizes; e.g. 1920x1080
            // reads (960, 540).
            GL11.glReadPixels(target.f_83915_ / 2, target.f_83916_ / 2, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
            return "rgba(" + (pixel.get(0) & 0xFF) + "," + (pixel.get(1) & 0xFF) + ","
                    + (pixel.get(2) & 0xFF) + "," + (pixel.get(3) & 0xFF) + ")";
        } finally {
            MemoryUtil.memFree(pixel);
        }
    }
}
