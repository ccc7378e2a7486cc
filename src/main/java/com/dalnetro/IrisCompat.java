/*
 * Answers the shader-pack questions the rest of the mod asks, through Iris's public API. Whether a
 * pack is in use is read once per refresh() and kept; the shadow pass is asked live. Without
 * Iris/Oculus installed every answer is false.
 */
package com.dalnetro;

import net.irisshaders.iris.api.v0.IrisApi;

/** Talks to Iris/Oculus when it is present. */
public final class IrisCompat {
    private static final boolean IRIS_PRESENT = irisPresent();
    private static boolean shaderPackInUse;

    private IrisCompat() {}

    private static boolean irisPresent() {
        try {
            Class.forName("net.irisshaders.iris.api.v0.IrisApi", false, IrisCompat.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** Re-reads whether a shader pack is in use. */
    public static void refresh() {
        shaderPackInUse = IRIS_PRESENT && IrisApi.getInstance().isShaderPackInUse();
    }

    /** The value the last refresh() read. */
    public static boolean shaderPackInUse() {
        return shaderPackInUse;
    }

    /** True while Iris renders its shadow pass. */
    public static boolean renderingShadowPass() {
        return IRIS_PRESENT && IrisApi.getInstance().isRenderingShadowPass();
    }
}
