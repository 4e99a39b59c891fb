// Stand-in for Fabric API: the resource reload listeners of a pack type, kept in order by id.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, PreparableReloadListener> reloaders = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public void registerReloader(Identifier id, PreparableReloadListener reloader) {
        reloaders.put(id, reloader);
    }

    // All registered listeners in order, for the host to run on a reload.
    public Map<Identifier, PreparableReloadListener> reloaders() {
        return reloaders;
    }
}
