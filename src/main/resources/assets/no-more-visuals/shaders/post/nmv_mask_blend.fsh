#version 150

uniform sampler2D InSampler;
uniform sampler2D MaskSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float mask = texture(MaskSampler, texCoord).r;
    fragColor = vec4(texture(InSampler, texCoord).rgb, mask);
}
