/* Stand-in for Shadered's RenderStage: the level stages its passes are queued for. */
package com.noodlegamer76.shadered.client.util;

public enum RenderStage {
    AFTER_SKY, AFTER_BLOCK_ENTITIES, AFTER_LEVEL
}
