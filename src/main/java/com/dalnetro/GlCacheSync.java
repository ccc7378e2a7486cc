/*
 * Writes the live OpenGL state back into GlStateManager's private cache objects through
 * reflection. A lazy, single-run init locates the caches by type shape and modifiers rather than
 * by field name. It finds the TextureState array, the active-texture int, the BooleanState
 * capability caches, and the blend, depth, cull and color-mask objects. syncAll then queries GL
 * for each value and writes it into the cached field. Which int or boolean field gets which value
 * depends on the order reflection lists the fields. A failure turns off only the affected part of
 * the sync and is never thrown to the caller.
 */
package com.dalnetro;

import com.mojang.blaze3d.platform.GlStateManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.system.MemoryUtil;

/**
 * Keeps GlStateManager's internal cache in sync with the raw GL state so its cached calls
 * behave. Reflective and discovered structurally, so it works with obfuscated names.
 */
public final class GlCacheSync {
    /**
     * Set before any lookup, so a failed init is not retried; the parts that failed stay null, and
     * their sync steps do nothing.
     */
    private static boolean initialized;
    /**
     * One cache object per texture unit, indexed by unit number.
     */
    private static Object[] textures;
    private static Field bindingField;
    private static Field activeTextureField;
    private static final List<Object> booleanStates = new ArrayList<>();
    /**
     * Resolved from the first BooleanState found and then used for every BooleanState.
     */
    private static Field booleanCapField;
    private static Field booleanEnabledField;
    /**
     * Null when not found; setField skips null targets, so the matching sync lines do nothing.
     */
    private static Object blend;
    private static Object depth;
    private static Object cull;
    private static Object colorMask;

    private GlCacheSync() {}

    private static void init() {
        if (initialized) return;
        initialized = true;
        try {
            // Find GlStateManager's static TextureState[] cache.
            for (Field f : GlStateManager.class.getDeclaredFields()) {
                // The array is matched by its component's simple name; if several fields match,
                // the last one wins.
                if (Modifier.isStatic(f.getModifiers()) && f.getType().isArray()
                        && f.getType().getComponentType().getSimpleName().equals("TextureState")) {
                    f.setAccessible(true);
                    textures = (Object[]) f.get(null);
                }
            }
            // An empty array also counts as a failure, because textures[0] is needed to find the
            // binding field.
            if (textures == null || textures.length == 0) throw new NoSuchFieldException("TextureState[]");
            // The first instance int field of TextureState is taken as its bound texture id.
            bindingField = instanceFields(textures[0].getClass(), int.class).get(0);
            activeTextureField = staticMutableInt();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // This disables only the texture sync; the second try block below still runs.
            textures = null;
            DalneTro.LOGGER.warn("Couldn't access GlStateManager's texture cache", e);
        }
        try {
            for (Field f : GlStateManager.class.getDeclaredFields()) {
                // Only static fields holding objects are inspected; primitives and arrays are
                // skipped.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() || f.getType().isArray()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (value == null) continue;
                // The switch records the four named state objects. Every non-null value, matched
                // or not, is then scanned for BooleanStates.
                switch (f.getType().getSimpleName()) {
                    case "BlendState" -> blend = value;
                    case "DepthState" -> depth = value;
                    case "CullState" -> cull = value;
                    case "ColorMask" -> colorMask = value;
                    default -> {
                    }
                }
                collectBooleanStates(value);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            DalneTro.LOGGER.warn("Couldn't access GlStateManager's state cache", e);
        }
    }

    /**
     * Returns matching fields in the order getDeclaredFields reports them; callers index into this
     * list, so position decides meaning. Each returned field is made accessible.
     */
    private static List<Field> instanceFields(Class<?> type, Class<?> fieldType) {
        List<Field> result = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getType() == fieldType) {
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private static Field staticMutableInt() throws NoSuchFieldException {
        for (Field f : GlStateManager.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            // The first static, non-final int field whose name has no "$" is taken as the active
            // texture unit.
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getType() == int.class
                    && !f.getName().contains("$")) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new NoSuchFieldException("activeTexture");
    }

    private static boolean isBooleanState(Object o) {
        return o.getClass().getSimpleName().equals("BooleanState");
    }

    /**
     * Collects the live BooleanState caches: the value itself, or the BooleanState fields of
     * one of GlStateManager's nested state classes.
     */
    private static void collectBooleanStates(Object value) throws ReflectiveOperationException {
        if (isBooleanState(value)) {
            addBooleanState(value);
            return;
        }
        // Only classes whose names start with GlStateManager's name are searched, and only one
        // level deep.
        if (!value.getClass().getName().startsWith(GlStateManager.class.getName())) return;
        for (Field inner : value.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(inner.getModifiers()) || inner.getType().isPrimitive()) continue;
            inner.setAccessible(true);
            Object state = inner.get(value);
            if (state != null && isBooleanState(state)) addBooleanState(state);
        }
    }

    private static void addBooleanState(Object state) throws ReflectiveOperationException {
        if (booleanCapField == null) {
            // The first int field is read as the GL capability constant, and the first boolean
            // field as the cached enabled flag.
            booleanCapField = instanceFields(state.getClass(), int.class).get(0);
            booleanEnabledField = instanceFields(state.getClass(), boolean.class).get(0);
        }
        booleanStates.add(state);
    }

    public static void syncTextures() {
        init();
        if (textures == null) return;
        // For each unit the loop activates it, reads GL_TEXTURE_BINDING_2D, and stores it in that
        // unit's cache. It then reactivates the saved unit and stores its index; for example,
        // GL_TEXTURE0 + 3 is stored as 3.
        int savedActive = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        try {
            for (int unit = 0; unit < textures.length; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                bindingField.setInt(textures[unit], GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
            }
            GL13.glActiveTexture(savedActive);
            activeTextureField.setInt(null, savedActive - GL13.GL_TEXTURE0);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Reactivates the saved unit so GL is not left on another unit, then turns off texture
            // syncing for good.
            GL13.glActiveTexture(savedActive);
            textures = null;
            DalneTro.LOGGER.warn("Couldn't sync GlStateManager's texture cache", e);
        }
    }

    /** Re-syncs all cached state with the live GL state. */
    public static void syncAll() {
        init();
        syncTextures();
        try {
            // Each BooleanState is refreshed from glIsEnabled of its own capability constant.
            for (Object state : booleanStates) {
                int cap = booleanCapField.getInt(state);
                booleanEnabledField.setBoolean(state, GL11.glIsEnabled(cap));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A half-synced boolean cache is worse than none, so stop syncing it entirely.
            booleanStates.clear();
            DalneTro.LOGGER.warn("Couldn't sync GlStateManager's capability cache", e);
        }
        // BlendState's int fields are assumed to be source RGB, destination RGB, source alpha and
        // destination alpha, in that order.
        setInt(blend, 0, GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB));
        setInt(blend, 1, GL11.glGetInteger(GL14.GL_BLEND_DST_RGB));
        setInt(blend, 2, GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA));
        setInt(blend, 3, GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));
        // The depth cache takes its first int as the depth function and its first boolean as the
        // write mask.
        setInt(depth, 0, GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
        setBoolean(depth, 0, GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        setInt(cull, 0, GL11.glGetInteger(GL11.GL_CULL_FACE_MODE));
        if (colorMask != null) {
            // A native four-byte buffer receives the RGBA write mask; the finally block frees it
            // even if a write fails.
            ByteBuffer mask = MemoryUtil.memAlloc(4);
            try {
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
                for (int i = 0; i < 4; i++) setBoolean(colorMask, i, mask.get(i) != 0);
            } finally {
                MemoryUtil.memFree(mask);
            }
        }
    }

    private static void setInt(Object state, int which, int value) {
        setField(state, int.class, which, value);
    }

    private static void setBoolean(Object state, int which, boolean value) {
        setField(state, boolean.class, which, value);
    }

    /**
     * Fields are found again on every call. An index past the end is skipped, and reflective or
     * runtime errors are ignored.
     */
    private static void setField(Object state, Class<?> fieldType, int which, Object value) {
        if (state == null) return;
        try {
            List<Field> fields = instanceFields(state.getClass(), fieldType);
            if (which < fields.size()) fields.get(which).set(state, value);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
