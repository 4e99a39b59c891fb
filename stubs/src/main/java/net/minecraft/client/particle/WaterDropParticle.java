// Stand-in for Minecraft: the rain splash particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Sets no motion, lifetime or gravity, unlike Minecraft.
 */
public class WaterDropParticle extends SingleQuadParticle {
    public WaterDropParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
    }
}
