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
    fragColor = vec4(mix(c, vec3(l), Strength), 1.0);
}
