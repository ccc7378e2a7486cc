/* Stand-in for Minecraft's VertexFormat: named float attributes, bound in order. */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    final String[] names;
    final int[] sizes;
    final int stride;

    public VertexFormat(String[] names, int... sizes) {
        this.names = names;
        this.sizes = sizes;
        this.stride = java.util.Arrays.stream(sizes).sum();
    }

    public String[] names() {
        return names;
    }

    public enum Mode {
        QUADS
    }
}
