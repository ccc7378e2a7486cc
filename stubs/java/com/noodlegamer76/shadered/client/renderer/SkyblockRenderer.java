/* Stand-in for Shadered's SkyblockRenderer: the built-in skies' batches and the texture each sky shows. */
package com.noodlegamer76.shadered.client.renderer;

import com.noodlegamer76.shadered.client.renderer.complexpasses.SkyboxRenderPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SkyblockRenderer {
    public static final SkyblockBatchData spaceData = new SkyblockBatchData();
    public static final SkyblockBatchData stormyData = new SkyblockBatchData();
    public static final SkyblockBatchData oceanData = new SkyblockBatchData();
    public static final SkyblockBatchData endData = new SkyblockBatchData();
    public static final SkyblockBatchData endSkyData = new SkyblockBatchData();
    public static final SkyblockBatchData eclipseData = new SkyblockBatchData();
    public static final SkyblockBatchData iridiaData = new SkyblockBatchData();
    public static final SkyblockBatchData forestData = new SkyblockBatchData();
    public static final SkyblockBatchData lightData = new SkyblockBatchData();
    public static final SkyblockBatchData mimicData = new SkyblockBatchData();
    /** Every sky's batch and the texture it shows (null until its skybox pass exists). */
    public static final Map<SkyblockBatchData, Integer> DATA_LIST = new LinkedHashMap<>();
    public static SkyboxRenderPass spaceRenderPass;

    static {
        for (SkyblockBatchData data : new SkyblockBatchData[] {spaceData, stormyData, oceanData, endData, endSkyData,
                eclipseData, iridiaData, forestData, lightData, mimicData}) {
            DATA_LIST.put(data, null);
        }
    }

    private SkyblockRenderer() {}

    /** Points the space sky at the texture its skybox pass draws. */
    public static void preRender() {
        if (spaceRenderPass != null) DATA_LIST.put(spaceData, spaceRenderPass.getSkyboxTarget().m_83975_());
    }
}
