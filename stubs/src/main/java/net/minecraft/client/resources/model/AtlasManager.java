// Stand-in for Minecraft: the client's texture atlases by id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    // an atlas not known yet is created empty
    public TextureAtlas getAtlasOrThrow(Identifier id) {
        // The game throws here for an id it does not know.
        return atlases.computeIfAbsent(id, key -> new TextureAtlas());
    }
}
