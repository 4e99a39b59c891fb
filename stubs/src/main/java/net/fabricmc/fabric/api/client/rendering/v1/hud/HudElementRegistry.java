// Stand-in for Fabric API: the HUD elements, kept in drawing order by id.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    // All elements in drawing order, for the host.
    public static Map<Identifier, HudElement> elements() {
        return ELEMENTS;
    }
}
