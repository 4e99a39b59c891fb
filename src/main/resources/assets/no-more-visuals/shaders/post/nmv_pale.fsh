#version 150

uniform sampler2D InSampler;

layout(std140) uniform NmvConfig {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 c = texture(InSampler, texCoord).rgb;
    float l = dot(c, vec3(0.299, 0.587, 0.114));
    float warm = clamp((c.r - c.b) * 2.0, 0.0, 1.0);
    fragColor = vec4(mix(c, vec3(l), Strength * (1.0 - warm)), 1.0);
}
