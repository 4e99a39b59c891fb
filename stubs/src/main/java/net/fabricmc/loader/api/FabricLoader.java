// Stand-in for Fabric Loader: the loader singleton with game folders and loaded mods.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Map<String, ModContainer> mods = new HashMap<>();

    // Reads every fabric.mod.json on the class path.
    private FabricLoader() {
        try {
            Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    Version version = json.get("version")::getAsString;
                    ModMetadata meta = new ModMetadata() {
                        @Override
                        public String getId() {
                            return id;
                        }

                        @Override
                        public Version getVersion() {
                            return version;
                        }
                    };
                    mods.put(id, () -> meta);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run"));
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isModLoaded(String id) {
        // Only minecraft counts as loaded without its own fabric.mod.json, and getModContainer
        // still gives empty for it, while Fabric Loader also has containers for built-in mods such
        // as minecraft and java.
        return mods.containsKey(id) || id.equals("minecraft");
    }
}
