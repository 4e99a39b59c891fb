package norrevo.visualssmp.client.effect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the significant state of every active effect and exposes the blend
 * helpers the mixins call, plus a couple of "geometry" caches the world hooks
 * read without scanning the effect list every block.
 *
 * <p>Blend/fog helpers evaluate live on each call.
 */
public final class EffectManager {

    /**
     * Insertion order matters: lookups that pick a single effect treat later entries as newer and
     * let them win.
     */
    private static final List<EffectInstance> ACTIVE = new ArrayList<>();

    /* --- geometry caches (rebuilt only when an effect changes) --- */
    private static volatile int grassColor = -1;
    /**
     * Strength and color are written separately, so a reader on another thread may briefly pair a
     * new color with the old strength.
     */
    private static volatile float grassStrength;
    private static volatile int foliageColor = -1;
    private static volatile float foliageStrength;
    private static volatile BlockState replaceState;
    /**
     * Only touched from updateGeometry; an empty key never equals a built key, so the first update
     * always fills the caches.
     */
    private static String geometryKey = "";

    /** Base luma at which a tint keeps its own brightness. */
    private static final float NOON_LUMA = 0.64F;

    public static final int VANILLA_RAIN = 4614083;
    public static final int VANILLA_SPLASH = 3170508;
    public static boolean fogColorHooked;
    /** Set when the fog sources were remembered from attributes; reset after each applyFogData. */
    public static volatile boolean fogFromAttributes;

    private EffectManager() {
    }

    public static List<EffectInstance> active() {
        return ACTIVE;
    }

    /* --------------------------- command entry points --------------------------- */

    public static void apply(String id, JsonArray effects, int fadeIn, int duration, int fadeOut) {
        // Re-applying the same batch id replaces it outright.
        ACTIVE.removeIf(e -> e.group.equals(id));
        // Instance ids are "group/n" where n counts only accepted elements, so a skipped element
        // does not leave a gap.
        int index = 0;
        for (JsonElement el : effects) {
            if (!el.isJsonObject()) {
                continue;
            }
            // A missing "type" passes null to byId; the next line skips any element whose kind
            // comes back null.
            EffectKind kind = EffectKind.byId(el.getAsJsonObject().has("type")
                    ? el.getAsJsonObject().get("type").getAsString() : null);
            if (kind == null) {
                continue; // unknown effect type
            }
            ACTIVE.add(new EffectInstance(id + "/" + index++, id, kind, el.getAsJsonObject(),
                    fadeIn, duration, fadeOut));
        }
        updateGeometry();
    }

    /** Removes a group by id, by exact instance id, or by trailing "*" prefix. */
    public static void remove(String id, int fadeOut) {
        // A lone "*" gives an empty stem and so matches every group, including the "rain:"
        // palettes.
        boolean prefix = id.endsWith("*");
        String stem = prefix ? id.substring(0, id.length() - 1) : id;
        for (EffectInstance e : ACTIVE) {
            // Prefix mode matches group names only, while exact mode also accepts a single
            // instance id such as "batch/2".
            boolean match = prefix ? e.group.startsWith(stem) : e.group.equals(id) || e.id.equals(id);
            if (match) {
                e.beginRemove(fadeOut);
            }
        }
        updateGeometry();
    }

    /** Removes everything except mode-owned rainvision palettes. */
    public static void clearAll(boolean instant, int fadeOut) {
        if (instant) {
            // Instant removal skips the fade entirely; the fading branch leaves entries in the
            // list until tick drops them once finished.
            ACTIVE.removeIf(e -> !e.group.startsWith("rain:"));
        } else {
            for (EffectInstance e : ACTIVE) {
                if (!e.group.startsWith("rain:")) {
                    e.beginRemove(fadeOut);
                }
            }
        }
        updateGeometry();
    }

    /** Local reset: drop every effect outright, no fade. */
    public static void clearEverything() {
        ACTIVE.clear();
        updateGeometry();
    }

    /**
     * Entries are ticked before finished ones are removed, so an effect whose fade ends this tick
     * is dropped in the same call.
     */
    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        for (EffectInstance e : ACTIVE) {
            e.tick();
        }
        // Removing finished entries can change which effect is last live, so the geometry caches
        // are checked again afterwards.
        ACTIVE.removeIf(EffectInstance::finished);
        updateGeometry();
    }

    public static float partialTick() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /* ------------------------------------ colors ------------------------------------ */

    /** Unconditional blend of every effect of the kind over the color. */
    public static int blend(EffectKind kind, int rgb) {
        if (ACTIVE.isEmpty()) {
            return rgb;
        }
        float partial = partialTick();
        // The alpha byte is dropped up front, so the result is always plain RGB even with no
        // matching effect.
        int out = rgb & 0xFFFFFF;
        for (EffectInstance e : ACTIVE) {
            if (e.kind == kind) {
                // Effects blend in list order, so a later effect of the same kind is laid over the
                // result of earlier ones.
                out = Colors.lerp(out, e.color, e.strength * e.alpha(partial));
            }
        }
        return out;
    }

    /**
     * Weather-aware blend: the requested color replaces the hue while keeping the original
     * color's brightness, and the blend weakens as the rain level rises. At full rain the
     * original color is returned unchanged.
     */
    public static int tint(EffectKind kind, int rgb) {
        if (ACTIVE.isEmpty()) {
            return rgb;
        }
        float partial = partialTick();
        // Example: with a rain level of 0.25, dry is 0.75 and every tint weight is scaled by 0.75.
        float dry = 1.0F - rainLevel(partial);
        if (dry <= 0.0F) {
            return rgb & 0xFFFFFF;
        }
        int out = rgb & 0xFFFFFF;
        for (EffectInstance e : ACTIVE) {
            if (e.kind == kind) {
                // The brightness is taken from the incoming color, not from the running blend
                // result.
                out = Colors.lerp(out, keepBrightness(rgb, e.color), e.strength * e.alpha(partial) * dry);
            }
        }
        return out;
    }

    /** Rain level of the client level, 0 without a world. */
    private static float rainLevel(float partial) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0.0F : level.getRainLevel(partial);
    }

    /**
     * Rescales {@code color} by {@code base}'s brightness relative to {@link #NOON_LUMA},
     * never below 30%.
     */
    private static int keepBrightness(int base, int color) {
        // Rec. 601 luma weights, normalised to 0..1.
        float luma = (0.299F * ((base >> 16) & 0xFF) + 0.587F * ((base >> 8) & 0xFF) + 0.114F * (base & 0xFF)) / 255.0F;
        // Example: a base luma of 0.32 gives scale 0.5; a dark base of 0.1 would give 0.156, which
        // is raised to 0.3.
        float scale = Math.max(0.3F, luma / NOON_LUMA);
        int r = Math.min(255, Math.round(((color >> 16) & 0xFF) * scale));
        int g = Math.min(255, Math.round(((color >> 8) & 0xFF) * scale));
        int b = Math.min(255, Math.round((color & 0xFF) * scale));
        return (r << 16) | (g << 8) | b;
    }

    /** Whether any rain color effect is currently visible. */
    public static boolean rainTinted() {
        // The 0.001 threshold keeps a fully faded effect from still counting as tinted.
        return !ACTIVE.isEmpty() && strongest(EffectKind.RAIN_COLOR) > 0.001f;
    }

    public static int rainColor(int base) {
        return blend(EffectKind.RAIN_COLOR, base);
    }

    /**
     * Vanilla rain/snow particle tint: the rain color blended from the vanilla rain color,
     * keeping the original alpha.
     */
    public static int tintRain(int argb) {
        if (!rainTinted()) {
            return argb;
        }
        // The rain color is always built from the fixed vanilla rain color, not from the incoming
        // color, so only its alpha survives.
        return (argb & 0xFF000000) | rainColor(VANILLA_RAIN);
    }

    public static float strongest(EffectKind kind) {
        float partial = partialTick();
        float best = 0f;
        for (EffectInstance e : ACTIVE) {
            if (e.kind == kind) {
                best = Math.max(best, e.strength * e.alpha(partial));
            }
        }
        return best;
    }

    /* ------------------------------------ fog ------------------------------------ */

    /** Vanilla distance on one side of the fog, blended toward the effect's near/far value. */
    public static float fogDistance(float original, boolean start) {
        float partial = partialTick();
        float out = original;
        for (EffectInstance e : ACTIVE) {
            if (e.kind != EffectKind.FOG_DISTANCE) {
                continue;
            }
            float a = e.alpha(partial);
            if (a <= 0f) {
                continue;
            }
            float near = Math.max(0f, e.near);
            // Far is kept at least one block past near, so a bad pair such as near 40, far 10
            // gives far 41.
            float far = Math.max(near + 1f, e.far);
            // Several fog-distance effects chain: each one blends from the previous result by its
            // own alpha.
            out = lerp(out, start ? near : far, a);
        }
        return out;
    }

    // Vanilla fog source values remembered for the fog-distance blend; NaN when unset.
    private static volatile float srcFogStart = Float.NaN;
    private static volatile float srcFogEnd = Float.NaN;
    private static volatile float srcSkyEnd = Float.NaN;
    private static volatile float srcCloudEnd = Float.NaN;

    /** Remember a vanilla fog source value for the next {@link #applyFogData}. */
    public static void rememberFogSource(norrevo.visualssmp.client.effect.EffectKind.FogAttribute which, float original) {
        switch (which) {
            case START -> srcFogStart = original;
            case END -> srcFogEnd = original;
            case SKY -> srcSkyEnd = original;
            case CLOUD -> srcCloudEnd = original;
        }
    }

    public static boolean hasFogDistance() {
        if (ACTIVE.isEmpty()) {
            return false;
        }
        float partial = partialTick();
        for (EffectInstance e : ACTIVE) {
            if (e.kind == EffectKind.FOG_DISTANCE && e.alpha(partial) > 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrite the fog data the renderer reads this frame, blending each value toward
     * the fog-distance near/far, then forget the remembered source values.
     */
    public static void applyFogData(FogData fog, int renderDistanceInChunks) {
        // Remembered sources are cleared even when no fog effect is active, so stale values never
        // carry into a later frame.
        if (!hasFogDistance()) {
            clearFogSource();
            return;
        }
        // Chunks are 16 blocks, so a render distance of 12 chunks gives a sky cap of 192 blocks.
        float renderDistance = renderDistanceInChunks * 16f;
        float cloudRange = Minecraft.getInstance().options.cloudRange().get() * 16f;

        if (fogFromAttributes) {
            // Blend from the remembered source values where available.
            fog.environmentalStart = fogDistance(valueOr(srcFogStart, fog.environmentalStart), true);
            fog.environmentalEnd = fogDistance(valueOr(srcFogEnd, fog.environmentalEnd), false);
            fog.skyEnd = Math.min(renderDistance, fogDistance(valueOr(srcSkyEnd, fog.skyEnd), false));
            fog.cloudEnd = Math.min(cloudRange, fogDistance(valueOr(srcCloudEnd, fog.cloudEnd), false));
        } else {
            // Blend the values already in the data; sky and clouds are capped at the
            // render distance and cloud range.
            fog.environmentalStart = fogDistance(fog.environmentalStart, true);
            fog.environmentalEnd = fogDistance(fog.environmentalEnd, false);
            fog.skyEnd = Math.min(renderDistance, fogDistance(fog.skyEnd, false));
            fog.cloudEnd = Math.min(cloudRange, fogDistance(fog.cloudEnd, false));
        }
        clearFogSource();
    }

    /**
     * NaN marks a source value not remembered this frame; in that case the value already in the
     * fog data is used.
     */
    private static float valueOr(float remembered, float fallback) {
        return Float.isNaN(remembered) ? fallback : remembered;
    }

    private static void clearFogSource() {
        fogFromAttributes = false;
        srcFogStart = Float.NaN;
        srcFogEnd = Float.NaN;
        srcSkyEnd = Float.NaN;
        srcCloudEnd = Float.NaN;
    }

    /* --------------------------- entity texture --------------------------- */

    /** Cached existence of texture resources, keyed by id. */
    private static final Map<String, Boolean> TEXTURE_EXISTS = new java.util.HashMap<>();

    /**
     * The replacement texture for a rendered entity, or {@code null} when vanilla should render it.
     * An effect applies once its alpha reaches one half. Newer effects are checked first; effects
     * whose texture is not present in the resources are skipped.
     */
    public static net.minecraft.resources.Identifier entityTexture(net.minecraft.world.entity.EntityType<?> type) {
        if (ACTIVE.isEmpty() || type == null) {
            return null;
        }
        float partial = partialTick();
        // Walking backwards checks the newest effects first, so the latest matching texture wins.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            EffectInstance e = ACTIVE.get(i);
            if (e.kind != EffectKind.ENTITY_TEXTURE) {
                continue;
            }
            if (e.alpha(partial) < 0.5f) {
                continue;
            }
            if (!entityMatches(e.entity, type)) {
                continue;
            }
            // Skip textures missing from the resources.
            net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(e.texture);
            if (id != null && textureExists(id)) {
                return id;
            }
        }
        return null;
    }

    /** Whether the resources contain the texture, rechecked at most every 5 seconds. */
    private static boolean textureExists(net.minecraft.resources.Identifier id) {
        String key = id.toString();
        long now = System.currentTimeMillis();
        Long checked = TEXTURE_CHECKED.get(key);
        // The existence check hits the resource manager, so its result is reused for 5000 ms
        // before being checked again.
        if (checked == null || now - checked > 5_000) {
            TEXTURE_CHECKED.put(key, now);
            TEXTURE_EXISTS.put(key, Minecraft.getInstance().getResourceManager().getResource(id).isPresent());
        }
        return TEXTURE_EXISTS.getOrDefault(key, false);
    }

    /** Time of the last existence check per texture id. */
    private static final Map<String, Long> TEXTURE_CHECKED = new java.util.HashMap<>();

    /** Drop the texture snapshot, e.g. after a resource reload may have added or removed files. */
    public static void clearTextureCache() {
        TEXTURE_EXISTS.clear();
        TEXTURE_CHECKED.clear();
    }

    private static boolean entityMatches(String wanted, net.minecraft.world.entity.EntityType<?> type) {
        // A null target becomes "" and so matches no entity type.
        String w = wanted == null ? "" : wanted.trim().toLowerCase(java.util.Locale.ROOT);
        if (w.equals("*") || w.equals("all")) {
            return true;
        }
        // Besides English, the Cyrillic forms of the singular and plural are accepted for players.
        if (w.equals("player") || w.equals("players") || w.equals("\u0438\u0433\u0440\u043e\u043a")
                || w.equals("\u0438\u0433\u0440\u043e\u043a\u0438")) {
            return type == net.minecraft.world.entity.EntityTypes.PLAYER;
        }
        if (!w.contains(":")) {
            // Ids without a namespace default to "minecraft:", so "zombie" matches
            // "minecraft:zombie".
            w = "minecraft:" + w;
        }
        return w.equals(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    /** Whether any effect is active. */
    public static boolean hasActive() {
        return !ACTIVE.isEmpty();
    }

    /** Tint a grass color with the active grass_color effect, if any. */
    public static int grass(int original) {
        int c = grassColor;
        // A color of -1 marks no active effect; real RGB values are never negative.
        return c < 0 ? original : Colors.lerp(original, c, grassStrength);
    }

    public static int foliage(int original) {
        int c = foliageColor;
        return c < 0 ? original : Colors.lerp(original, c, foliageStrength);
    }

    /** Client-side block replacement state, or {@code null}. */
    public static BlockState replacement() {
        return replaceState;
    }

    /** Recomputes the geometry caches and rebuilds the world's chunks when they change. */
    private static void updateGeometry() {
        EffectInstance grass = lastLive(EffectKind.GRASS_COLOR);
        EffectInstance foliage = lastLive(EffectKind.FOLIAGE_COLOR);
        EffectInstance replace = lastLive(EffectKind.BLOCK_REPLACE);

        // Strength is part of the key, so a strength change alone also triggers a chunk rebuild.
        String key = (grass == null ? "-" : grass.color + ":" + grass.strength) + "|"
                + (foliage == null ? "-" : foliage.color + ":" + foliage.strength) + "|"
                + (replace == null ? "-" : replace.block);
        if (key.equals(geometryKey)) {
            return;
        }
        geometryKey = key;

        grassColor = grass == null ? -1 : grass.color;
        grassStrength = grass == null ? 0f : grass.strength;
        foliageColor = foliage == null ? -1 : foliage.color;
        foliageStrength = foliage == null ? 0f : foliage.strength;
        replaceState = replace == null ? null : parseBlock(replace.block);

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            // The block and foliage caches are read during chunk building, so every chunk must be
            // rebuilt when they change.
            minecraft.levelExtractor.allChanged();
        }
    }

    private static EffectInstance lastLive(EffectKind kind) {
        EffectInstance found = null;
        for (EffectInstance e : ACTIVE) {
            // Effects that are fading out are ignored, so removal drops geometry changes at once
            // and does not fade them.
            if (e.kind == kind && !e.isRemoving()) {
                found = e; // the last live one wins
            }
        }
        return found;
    }

    private static BlockState parseBlock(String id) {
        net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(id);
        if (key == null) {
            return null;
        }
        net.minecraft.world.level.block.Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(key);
        BlockState state = block.defaultBlockState();
        // Air is treated as "no replacement" and is never returned as a state.
        return state.isAir() ? null : state;
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
