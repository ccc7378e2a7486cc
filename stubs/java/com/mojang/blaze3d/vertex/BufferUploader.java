/*
 * Stand-in for Minecraft's BufferUploader: uploads a built buffer (quads as two triangles each)
 * and draws it with RenderSystem's shader, projection, model-view and shader colour.
 */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class BufferUploader {
    private static final int[] QUAD = {0, 1, 2, 0, 2, 3};
    private static int vertexArray;
    private static int buffer;
    private static boolean bound;

    private BufferUploader() {}

    /** reset */
    public static void m_231208_() {
        if (bound) {
            GL30.glBindVertexArray(0);
            bound = false;
        }
    }

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer rendered) {
        VertexFormat format = rendered.format();
        // Treats every buffer as quads whatever mode it began with: 8 vertices give 8/4*6 = 12
        // triangle vertices, each quad's 0,1,2 and 0,2,3; Minecraft's draws by the recorded mode.
        int triangles = rendered.vertices() / 4 * 6;
        float[] data = new float[triangles * format.stride];
        for (int i = 0; i < triangles; i++) {
            System.arraycopy(rendered.data(), (i / 6 * 4 + QUAD[i % 6]) * format.stride, data, i * format.stride, format.stride);
        }
        if (vertexArray == 0) {
            vertexArray = GL30.glGenVertexArrays();
            buffer = GL15.glGenBuffers();
        }
        GL30.glBindVertexArray(vertexArray);
        bound = true;
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_DYNAMIC_DRAW);
        for (int i = 0, offset = 0; i < format.sizes.length; offset += format.sizes[i++]) {
            GL20.glEnableVertexAttribArray(i);
            GL20.glVertexAttribPointer(i, format.sizes[i], GL11.GL_FLOAT, false, format.stride * 4, offset * 4L);
        }
        ShaderInstance shader = RenderSystem.getShader();
        shader.setDefaultUniforms(RenderSystem.getProjectionMatrix(), RenderSystem.getModelViewMatrix(), RenderSystem.getShaderColor());
        shader.apply();
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, triangles);
        GL20.glUseProgram(0);
    }
}
