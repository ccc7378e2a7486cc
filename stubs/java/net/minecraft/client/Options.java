/* Stand-in for Minecraft's Options: the render distance, in chunks. */
package net.minecraft.client;

public class Options {
    public int renderDistance = 12;

    /** getEffectiveRenderDistance */
    public int m_193772_() {
        return renderDistance;
    }
}
