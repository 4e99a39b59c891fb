// Stand-in for Minecraft: the samplers a render pipeline binds.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

public record BindGroupLayout(List<String> samplers) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> samplers = new ArrayList<>();

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(List.copyOf(samplers));
        }
    }
}
