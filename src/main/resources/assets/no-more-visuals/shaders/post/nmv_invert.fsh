#version 150

uniform sampler2D InSampler;

layout(std140) uniform NmvConfig {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 c = texture(InSampler, texCoord).rgb;
    fragColor = vec4(mix(c, 1.0 - c, Strength), 1.0);
}
