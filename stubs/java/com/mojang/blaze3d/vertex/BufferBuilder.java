/* Stand-in for Minecraft's BufferBuilder: collects the vertices of one draw. */
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class BufferBuilder {
    private float[] data = new float[64];
    private int size;
    private int vertices;
    private VertexFormat format;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // The mode is ignored, and a begin while already building just restarts, where Minecraft's
        // throws IllegalStateException.
        this.format = format;
        size = 0;
        vertices = 0;
    }

    private BufferBuilder put(float... values) {
        if (size + values.length > data.length) data = Arrays.copyOf(data, data.length * 2);
        System.arraycopy(values, 0, data, size, values.length);
        size += values.length;
        return this;
    }

    /** vertex */
    public BufferBuilder m_5483_(double x, double y, double z) {
        return put((float) x, (float) y, (float) z);
    }

    /** uv */
    public BufferBuilder m_7421_(float u, float v) {
        return put(u, v);
    }

    /** endVertex */
    public void m_5752_() {
        vertices++;
    }

    /** end */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(format, Arrays.copyOf(data, size), vertices);
    }

    public record RenderedBuffer(VertexFormat format, float[] data, int vertices) {}
}
