#version 150

uniform sampler2D InSampler;

layout(std140) uniform NmvConfig {
    float Strength;
    float Frame;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float wave = sin(texCoord.y * 40.0 + Frame * 0.785398);
    vec2 uv = texCoord + vec2(0.004 * Strength * wave, 0.0);
    fragColor = vec4(texture(InSampler, uv).rgb, 1.0);
}
