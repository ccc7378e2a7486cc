/* Stand-in for Shadered's EndSkySkyboxRenderPass: a skybox pass for the End. */
package com.noodlegamer76.shadered.client.renderer.complexpasses;

import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

public class EndSkySkyboxRenderPass extends SkyboxRenderPass {
    public EndSkySkyboxRenderPass(SkyblockBatchData batchData, float[] rgba) {
        super(batchData, rgba);
    }
}
