/* Stand-in for Shadered's EndBoxRenderPass: a skybox pass for the End. */
package com.noodlegamer76.shadered.client.renderer.complexpasses;

import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

public class EndBoxRenderPass extends SkyboxRenderPass {
    public EndBoxRenderPass(SkyblockBatchData batchData, float[] rgba) {
        super(batchData, rgba);
    }
}
