/* Stand-in for Minecraft's DefaultVertexFormat: POSITION and POSITION_TEX. */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85814_ = new VertexFormat(new String[] {"Position"}, 3);
    public static final VertexFormat f_85817_ = new VertexFormat(new String[] {"Position", "UV0"}, 3, 2);

    private DefaultVertexFormat() {}
}
