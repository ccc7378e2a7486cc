/* Stand-in for Minecraft's Uniform: values kept on the client and uploaded when the shader is applied. */
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

public class Uniform {
    private final int location;
    private final FloatBuffer values;

    public Uniform(int location, float[] initial) {
        this.location = location;
        this.values = BufferUtils.createFloatBuffer(initial.length).put(initial);
        values.flip();
    }

    /** set(Matrix4f) */
    public void m_5679_(Matrix4f matrix) {
        matrix.get(values);
    }

    public void set(float... v) {
        values.put(0, v);
    }

    public FloatBuffer getFloatBuffer() {
        return values;
    }

    /**
     * Uploads on every call, chosen by buffer size; Minecraft's uploads only after a change, by
     * declared type.
     */
    public void upload() {
        switch (values.capacity()) {
            case 16 -> GL20.glUniformMatrix4fv(location, false, values);
            case 4 -> GL20.glUniform4fv(location, values);
            case 3 -> GL20.glUniform3fv(location, values);
            case 2 -> GL20.glUniform2fv(location, values);
            default -> GL20.glUniform1fv(location, values);
        }
    }
}
