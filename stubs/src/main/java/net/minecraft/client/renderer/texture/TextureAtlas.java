// Stand-in for Minecraft: a texture atlas holding sprites by name.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas {
    /** Sprites of this atlas by name; unknown names give the missing sprite. */
    public final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite getSprite(Identifier name) {
        TextureAtlasSprite sprite = sprites.get(name);
        return sprite != null ? sprite
                : new TextureAtlasSprite(new SpriteContents(Identifier.withDefaultNamespace("missingno")));
    }
}
