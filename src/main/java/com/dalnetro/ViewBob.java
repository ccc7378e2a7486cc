/*
 * Holds the view bob and the world view in static fields shared by every caller. capture must run
 * before apply changes anything. Once capture has run, the bob stays valid for good, and active
 * also requires a shader pack to be in use.
 */
package com.dalnetro;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

/**
 * Keeps the view bob taken from the level renderer's view matrix so it can be applied to
 * matrices drawn outside it while a shader pack is in use.
 */
public final class ViewBob {
    private static final Matrix4f bob = new Matrix4f();
    private static final Matrix4f worldView = new Matrix4f();
    private static boolean valid;

    private ViewBob() {}

    /**
     * Stores the view matrix and extracts the bob from it by removing the camera's rotation.
     */
    public static void capture(Matrix4f frustumMatrix, Camera camera) {
        worldView.set(frustumMatrix);
        // If the frustum equals the camera rotation alone (no bob), then multiplying by this
        // inverse leaves bob as the identity.
        Matrix4f inverseRotation = new Matrix4f()
                .rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F))
                .invert();
        bob.set(frustumMatrix).mul(inverseRotation);
        valid = true;
    }

    public static boolean active() {
        return valid && IrisCompat.shaderPackInUse();
    }

    public static Matrix4f worldView() {
        // Returns a copy, so callers cannot change the stored view.
        return new Matrix4f(worldView);
    }

    /**
     * Returns {@code bob * view} when the bob is active, otherwise the view unchanged.
     */
    public static Matrix4f apply(Matrix4f view) {
        // When inactive, returns the same instance it was given rather than a copy.
        if (!active()) {
            return view;
        }
        return new Matrix4f(bob).mul(view);
    }
}
