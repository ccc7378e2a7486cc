/* Stand-in for Shadered's SkyblockBatchData: the blocks of one sky queued for drawing. */
package com.noodlegamer76.shadered.client.util.skyblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

public class SkyblockBatchData {
    public final List<BlockEntity> queued = new ArrayList<>();

    public boolean isEmpty() {
        return queued.isEmpty();
    }
}
