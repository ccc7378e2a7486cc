/* Stand-in for Minecraft's VertexSorting: the two sortings the mod names (distance to origin, orthographic Z). */
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    f_276450_, f_276633_
}
