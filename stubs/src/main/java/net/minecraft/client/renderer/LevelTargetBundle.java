// Stand-in for Minecraft: the named render targets of the level renderer.
package net.minecraft.client.renderer;

import java.util.Set;
import net.minecraft.resources.Identifier;

public class LevelTargetBundle {
    public static final Set<Identifier> MAIN_TARGETS = Set.of();
}
