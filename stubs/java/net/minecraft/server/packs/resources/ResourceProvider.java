/* Stand-in for Minecraft's ResourceProvider: opens a resource of the loaded packs. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** open: throws FileNotFoundException when no pack has the resource. */
    InputStream m_215595_(ResourceLocation location) throws IOException;
}
