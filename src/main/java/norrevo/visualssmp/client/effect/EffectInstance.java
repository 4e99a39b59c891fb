package norrevo.visualssmp.client.effect;

import com.google.gson.JsonObject;

/** One active effect request. Mutable per-tick state (level/age) + the immutable parsed params. */
public final class EffectInstance {
    public final String id;
    public final String group;
    public final EffectKind kind;
    /** Raw per-kind params. */
    public final JsonObject params;

    /** Snapshot of the request timing/params. */
    public final int fadeIn;
    public final int duration;
    public final float strength;

    // common
    public final int color;
    public final float near;
    public final float far;
    public final int speed;
    public final String block;
    public final String entity;
    /** Texture path inside the resource pack. */
    public final String texture;
    /** IMAGE: the on-screen rect. */
    public final float rectX, rectY, rectW, rectH;

    /**
     * Stays mutable so beginRemove can replace it with an explicit override; a negative override
     * keeps this value.
     */
    private int fadeOut;     // ticks to fade out on removal (beginRemove may override)
    private int age;         // ticks since start
    private float level;     // 0..1 transition amount
    private float prevLevel;
    private boolean removing;
    private int removeTicks;
    private float removeFrom;

    public EffectInstance(String id, String group, EffectKind kind, JsonObject params,
                          int fadeIn, int duration, int fadeOut) {
        this.id = id;
        this.group = group;
        this.kind = kind;
        this.params = params;
        // Negative timings are clamped to zero, so a zero fadeIn means "show at full level
        // immediately" and a zero duration means "no automatic end".
        this.fadeIn = Math.max(0, fadeIn);
        this.duration = Math.max(0, duration);
        this.fadeOut = Math.max(0, fadeOut);

        this.color = Colors.parse(str(params, "color", "#FFFFFF"), 0xFFFFFF);
        this.strength = clamp01(num(params, "strength", 1f));
        this.near = num(params, "near", 0f);
        this.far = num(params, "far", 24f);
        // Floor of 10 keeps a missing, tiny or negative speed from reaching the renderer; 80 is
        // used when the key is absent.
        this.speed = Math.max(10, Math.round(num(params, "speed", 80f)));
        this.block = str(params, "block", "minecraft:oak_planks");
        this.entity = str(params, "entity", "minecraft:zombie");
        this.texture = str(params, "texture", "");
        this.rectX = num(params, "x", 25f);
        this.rectY = num(params, "y", 25f);
        this.rectW = num(params, "w", 50f);
        this.rectH = num(params, "h", 50f);

        // Instant-apply kinds (chunk rebuild, not a blend) start opaque — there's nothing to fade.
        if (this.fadeIn == 0 || kind.rebuildsChunks()) {
            this.level = 1f;
            this.prevLevel = 1f;
        }
    }

    /** Advances one tick. */
    void tick() {
        // prevLevel must be saved before level changes, or alpha() would have nothing to
        // interpolate from.
        prevLevel = level;
        age++;
        if (removing) {
            removeTicks++;
            // Chunk-rebuilding kinds drop straight to 0 instead of fading, matching the instant
            // start in the constructor.
            if (fadeOut > 0 && !kind.rebuildsChunks()) {
                // Fades linearly from the level at removal time, not from 1: with removeFrom 0.5
                // and fadeOut 10, after 4 ticks level is 0.5 * 0.6 = 0.3.
                level = removeFrom * (1f - Math.min(1f, (float) removeTicks / fadeOut));
            } else {
                level = 0f;
            }
        } else {
            // With fadeIn 20, age 5 gives level 0.25; it reaches 1 at age 20 and stays there.
            // Chunk-rebuilding kinds stay at 1, matching the instant start in the constructor.
            level = fadeIn <= 0 || kind.rebuildsChunks() ? 1f : Math.min(1f, (float) age / fadeIn);
            // Auto-removal fires once age passes fadeIn plus duration, e.g. fadeIn 20 and duration
            // 100 end at age 120; duration 0 runs until removed externally.
            if (duration > 0 && age >= fadeIn + duration) {
                beginRemove(-1);
            }
        }
    }

    /** Starts the fade-out; {@code overrideFadeOut >= 0} replaces the configured duration. */
    void beginRemove(int overrideFadeOut) {
        // Repeated calls are ignored so an in-progress fade isn't restarted from its current level
        // or given a new length.
        if (removing) return;
        if (overrideFadeOut >= 0) fadeOut = overrideFadeOut;
        removing = true;
        removeFrom = level;
        removeTicks = 0;
    }

    boolean finished() {
        // Requires prevLevel to be 0 as well, so the final frame interpolates fully to zero before
        // the instance is dropped.
        return removing && level <= 0f && prevLevel <= 0f;
    }

    public boolean isRemoving() {
        return removing;
    }

    public int age() {
        return age;
    }

    /** Transition level for rendering, interpolated across the partial tick. */
    public float alpha(float partialTick) {
        return prevLevel + (level - prevLevel) * partialTick;
    }

    private static String str(JsonObject o, String key, String fallback) {
        // Non-primitive values (objects, arrays, JSON null) fall back to the default instead of
        // throwing.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }

    private static float num(JsonObject o, String key, float fallback) {
        try {
            // getAsFloat throws on non-numeric or non-primitive values; those are treated as
            // missing.
            return o.has(key) ? o.get(key).getAsFloat() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
