// Stand-in for Minecraft: what a particle looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
