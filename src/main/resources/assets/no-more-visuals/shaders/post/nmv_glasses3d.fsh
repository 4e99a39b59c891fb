#version 150

uniform sampler2D InSampler;

layout(std140) uniform NmvConfig {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 offset = vec2(0.01 * Strength, 0.0);
    float r = texture(InSampler, texCoord - offset).r;
    vec2 gb = texture(InSampler, texCoord + offset).gb;
    fragColor = vec4(r, gb, 1.0);
}
