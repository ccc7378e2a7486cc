/* Stand-in for Shadered's LightUploader: queued lights go to a uniform buffer the shaders read. */
package com.noodlegamer76.shadered.client.util.shader.lights;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL31;

public final class LightUploader {
    private static final List<BlockEntity> lightQueue = new ArrayList<>();
    private static int buffer;
    /** Lights in the buffer now. */
    public static int uploadedLights;

    private LightUploader() {}

    public static void addLight(BlockEntity light) {
        lightQueue.add(light);
    }

    public static void uploadToAll() {
        float[] positions = new float[lightQueue.size() * 4];
        for (int i = 0; i < lightQueue.size(); i++) {
            positions[i * 4] = (float) lightQueue.get(i).x;
            positions[i * 4 + 1] = (float) lightQueue.get(i).y;
            positions[i * 4 + 2] = (float) lightQueue.get(i).z;
        }
        upload(positions);
        uploadedLights = lightQueue.size();
        lightQueue.clear();
    }

    public static void clearLights() {
        upload(new float[4]);
        uploadedLights = 0;
    }

    private static void upload(float[] data) {
        if (buffer == 0) buffer = GL15.glGenBuffers();
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, buffer);
        GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, data, GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);
    }
}
