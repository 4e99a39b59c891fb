// Stand-in for Minecraft: an environment attribute with its default value.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<Value>(Value defaultValue) {
}
