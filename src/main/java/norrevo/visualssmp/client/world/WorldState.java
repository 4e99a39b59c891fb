package norrevo.visualssmp.client.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.effect.EffectManager;

/** The client world-layer store. Applying a received entry list REPLACES the
 *  layer. Entries carry their own `remaining`, which is counted down here.
 *  Effect entries are pushed into EffectManager keyed by their id, and only
 *  re-applied when their effect list changed. */
public final class WorldState {
    /**
     * The list is returned to callers as the live list, with no copy.
     */
    private static final List<WorldEntry> ENTRIES = new ArrayList<>();
    private static final Map<String, String> EFFECT_GROUPS = new HashMap<>();
    private static int version; // bumped whenever the entry list changes

    private WorldState() {}

    public static List<WorldEntry> entries() {
        return ENTRIES;
    }

    public static int version() {
        return version;
    }

    public static void set(JsonArray array) {
        ENTRIES.clear();
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                WorldEntry entry = WorldEntry.parse(e.getAsJsonObject());
                // A remaining of 0 means already expired, so such entries are not kept.
                if (entry != null && entry.remaining != 0) ENTRIES.add(entry);
            }
        }
        version++;
        syncEffects();
        // The scanner is reset because type-target block lists may have changed.
        BlockScanner.reset(); // type-targets rescan
    }

    public static void clear() {
        ENTRIES.clear();
        version++;
        syncEffects();
        BlockScanner.reset();
    }

    /** Client tick: counts down timed entries and drops the ones that ran out. */
    public static void tick() {
        if (ENTRIES.isEmpty()) return;
        boolean expired = false;
        for (WorldEntry e : ENTRIES) {
            // Forever entries (<0) are never counted down.
            if (e.remaining > 0) {
                e.remaining--;
                if (e.remaining == 0) expired = true;
            }
        }
        if (expired) {
            // Removal happens after the loop, which avoids changing the list while iterating it.
            ENTRIES.removeIf(e -> e.remaining == 0);
            version++;
            syncEffects();
            BlockScanner.reset();
        }
    }

    /** Is there an entry of this kind to render? */
    public static boolean has(WorldEntry.Kind kind) {
        for (WorldEntry e : ENTRIES) if (e.kind == kind) return true;
        return false;
    }

    /** Re-runs the effect sync, e.g. after a config change. */
    public static void resync() {
        syncEffects();
    }

    /** Copies the effect list with every strength (default 1) scaled by
     *  {@code k}, rounded to two decimals. */
    private static JsonArray soften(JsonArray effects, float k) {
        JsonArray out = new JsonArray();
        for (JsonElement el : effects) {
            if (!el.isJsonObject()) continue;
            JsonObject o = el.getAsJsonObject().deepCopy();
            float base = o.has("strength") ? o.get("strength").getAsFloat() : 1f;
            // Strength is rounded to hundredths, for example 0.8 × 0.35 = 0.28.
            o.addProperty("strength", Math.round(base * k * 100f) / 100f);
            out.add(o);
        }
        return out;
    }

    /** Streams effect entries into EffectManager under the key "world:<id>".
     *  Changed group -> re-apply; vanished group -> remove with a fade. */
    private static void syncEffects() {
        Map<String, String> now = new HashMap<>();
        for (WorldEntry e : ENTRIES) {
            if (e.kind != WorldEntry.Kind.EFFECT) continue;
            String group = "world:" + e.id;
            JsonArray effects = e.effects();
            if (e.id.startsWith("halloween")) {
                // halloween theme setting: 2 = off, 1 = softened
                int mode = ModConfig.halloweenTheme;
                // Off mode leaves the group out of "now", so an applied group fades out below.
                if (mode == 2) continue;
                if (mode == 1) effects = soften(effects, 0.35f);
            }
            String body = effects.toString();
            now.put(group, body);
            // Comparing the serialised body means an unchanged entry is not re-applied on every
            // sync, which would restart its fade.
            if (!body.equals(EFFECT_GROUPS.get(group))) {
                int fadeIn = Math.round(WorldEntry.num(e.raw, "fadeIn", 40f));
                int fadeOut = Math.round(WorldEntry.num(e.raw, "fadeOut", 40f));
                EffectManager.apply(group, effects, fadeIn,
                        Math.max(0, e.remaining), fadeOut);
            }
        }
        // groups that are no longer present fade out
        for (String old : EFFECT_GROUPS.keySet()) {
            // Fade-out here is a fixed 40, not the entry's own fadeOut value.
            if (!now.containsKey(old)) EffectManager.remove(old, 40);
        }
        EFFECT_GROUPS.clear();
        EFFECT_GROUPS.putAll(now);
    }
}
