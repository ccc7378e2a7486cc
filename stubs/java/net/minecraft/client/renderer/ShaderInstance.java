/*
 * Stand-in for Minecraft's ShaderInstance: a core shader read from shaders/core/<name>.json and
 * its GLSL files, with the json's samplers and the uniforms the program uses.
 */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public class ShaderInstance {
    private final int program;
    private final Map<String, Integer> samplerLocations = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        JsonObject json;
        try (InputStream in = provider.m_215595_(new ResourceLocation(name.namespace, "shaders/core/" + name.path + ".json"))) {
            json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, compile(provider, GL20.GL_VERTEX_SHADER, json.get("vertex").getAsString() + ".vsh"));
        GL20.glAttachShader(program, compile(provider, GL20.GL_FRAGMENT_SHADER, json.get("fragment").getAsString() + ".fsh"));
        for (int i = 0; i < format.names().length; i++) GL20.glBindAttribLocation(program, i, format.names()[i]);
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Couldn't link shader " + name + ": " + GL20.glGetProgramInfoLog(program));
        }
        // A json without a samplers or uniforms array fails here with a NullPointerException,
        // while the game's ShaderInstance treats both arrays as optional.
        for (JsonElement sampler : json.getAsJsonArray("samplers")) {
            String samplerName = sampler.getAsJsonObject().get("name").getAsString();
            samplerLocations.put(samplerName, GL20.glGetUniformLocation(program, samplerName));
        }
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            int location = GL20.glGetUniformLocation(program, uniform.get("name").getAsString());
            if (location == -1) continue;
            float[] values = new float[uniform.getAsJsonArray("values").size()];
            for (int i = 0; i < values.length; i++) values[i] = uniform.getAsJsonArray("values").get(i).getAsFloat();
            uniforms.put(uniform.get("name").getAsString(), new Uniform(location, values));
        }
    }

    private static int compile(ResourceProvider provider, int type, String file) throws IOException {
        ResourceLocation id = new ResourceLocation(file);
        String source;
        try (InputStream in = provider.m_215595_(new ResourceLocation(id.namespace, "shaders/core/" + id.path))) {
            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int shader = GL20.glCreateShader(type);
        // The source goes to GL exactly as read, while the game first expands #moj_import lines.
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Couldn't compile " + id + ": " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** setSampler: the texture id a sampler reads. */
    public void m_173350_(String name, Object texture) {
        samplers.put(name, texture);
    }

    /** getUniform: null when the program doesn't use it. */
    public Uniform m_173356_(String name) {
        return uniforms.get(name);
    }

    /** What drawWithShader hands every shader: the game's matrices and shader colour. */
    public void setDefaultUniforms(Matrix4f projection, Matrix4f modelView, float[] color) {
        if (uniforms.containsKey("ProjMat")) uniforms.get("ProjMat").m_5679_(projection);
        if (uniforms.containsKey("ModelViewMat")) uniforms.get("ModelViewMat").m_5679_(modelView);
        if (uniforms.containsKey("ColorModulator")) uniforms.get("ColorModulator").set(color);
    }

    public void apply() {
        GL20.glUseProgram(program);
        int unit = 0;
        for (Map.Entry<String, Integer> sampler : samplerLocations.entrySet()) {
            // Only Integer texture ids are bound in this stub; the game's ShaderInstance also
            // accepts a RenderTarget or an AbstractTexture and binds its texture.
            if (sampler.getValue() == -1 || !(samplers.get(sampler.getKey()) instanceof Integer texture)) continue;
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(texture);
            GL20.glUniform1i(sampler.getValue(), unit++);
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        uniforms.values().forEach(Uniform::upload);
    }
}
