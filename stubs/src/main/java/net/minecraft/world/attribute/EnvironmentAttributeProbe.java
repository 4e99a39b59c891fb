// Stand-in for Minecraft: samples environment attributes for a level.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;

public class EnvironmentAttributeProbe {
    private Level level;

    // Every attribute reads as its default value.
    public <Value> Value getValue(EnvironmentAttribute<Value> attribute, float partialTicks) {
        return attribute.defaultValue();
    }
}
