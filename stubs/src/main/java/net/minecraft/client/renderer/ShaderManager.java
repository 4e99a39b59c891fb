// Stand-in for Minecraft: the shader manager that hands out post-effect chains.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class ShaderManager {
    /** Every id asked for through getPostChain, in order. */
    public static final List<Identifier> REQUESTED = new ArrayList<>();

    public PostChain getPostChain(Identifier id, Set<Identifier> allowedTargets) {
        REQUESTED.add(id);
        return new PostChain();
    }
}
