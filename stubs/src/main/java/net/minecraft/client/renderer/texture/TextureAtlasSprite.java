// Stand-in for Minecraft: a sprite placed in a texture atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents) {
}
