/* Stand-in for Minecraft's BlockEntity: a block's place in the world. */
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    public final double x;
    public final double y;
    public final double z;

    public BlockEntity(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
