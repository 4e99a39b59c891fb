// Stand-in for Minecraft: translated text; looks the key up in assets/*/lang/en_us.json on the class path.
package net.minecraft.network.chat.contents;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public record TranslatableContents(String key, String fallback) implements ComponentContents {
    private static Map<String, String> lang;

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String s = lang().get(key);
        return s != null ? s : fallback != null ? fallback : key;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> lang() {
        // Loaded once and kept for the process; a reload never refreshes it, and the chosen
        // language is ignored, unlike Minecraft.
        if (lang == null) {
            lang = new HashMap<>();
            for (Resource r : new ResourceManager().listResources("lang", id -> id.getPath().endsWith("/en_us.json")).values()) {
                try (InputStream in = r.open()) {
                    lang.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
                } catch (Exception ignored) {
                    // a broken language file is skipped
                }
            }
        }
        return lang;
    }
}
