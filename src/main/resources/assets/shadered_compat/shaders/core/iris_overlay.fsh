#version 150

// One captured Shadered layer: its premultiplied colour where its depth is not behind the main
// depth. Both depths are compared in the view space of WorldProjMat, the projection the layer was
// drawn with.
uniform sampler2D OverlaySampler;
uniform sampler2D DepthSampler;
uniform sampler2D MainDepthSampler;
uniform mat4 WorldProjMat;

in vec2 texCoord;

out vec4 fragColor;

float viewZ(float depth) {
    vec4 view = inverse(WorldProjMat) * vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return view.z / view.w;
}

void main() {
    if (viewZ(texture(DepthSampler, texCoord).r) < viewZ(texture(MainDepthSampler, texCoord).r)) {
        discard;
    }
    fragColor = texture(OverlaySampler, texCoord);
}
