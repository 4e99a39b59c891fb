// Stand-in for Minecraft: a render type (pipeline plus texture) for submitted geometry.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
