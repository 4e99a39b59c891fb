// Stand-in for Minecraft: the environment attributes (colours as ARGB, distances in blocks).
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>(0xFF78A7FF);
    public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>(0xFFC0D8FF);
    public static final EnvironmentAttribute<Integer> CLOUD_COLOR = new EnvironmentAttribute<>(0xCCFFFFFF);
    public static final EnvironmentAttribute<Integer> BLOCK_LIGHT_TINT = new EnvironmentAttribute<>(0xFFFFD88C);
    public static final EnvironmentAttribute<Integer> SKY_LIGHT_COLOR = new EnvironmentAttribute<>(0xFFFFFFFF);
    public static final EnvironmentAttribute<Integer> AMBIENT_LIGHT_COLOR = new EnvironmentAttribute<>(0xFF0A0A0A);
    public static final EnvironmentAttribute<Float> FOG_START_DISTANCE = new EnvironmentAttribute<>(0.0F);
    public static final EnvironmentAttribute<Float> FOG_END_DISTANCE = new EnvironmentAttribute<>(1024.0F);
    public static final EnvironmentAttribute<Float> SKY_FOG_END_DISTANCE = new EnvironmentAttribute<>(512.0F);
    public static final EnvironmentAttribute<Float> CLOUD_FOG_END_DISTANCE = new EnvironmentAttribute<>(2048.0F);
    public static final EnvironmentAttribute<Float> STAR_ANGLE = new EnvironmentAttribute<>(0.0F);
    public static final EnvironmentAttribute<Float> STAR_BRIGHTNESS = new EnvironmentAttribute<>(0.0F);

    private EnvironmentAttributes() {
    }
}
