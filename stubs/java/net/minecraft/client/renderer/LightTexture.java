/* Stand-in for Minecraft's LightTexture: only passed along to the level render. */
package net.minecraft.client.renderer;

public class LightTexture {
}
