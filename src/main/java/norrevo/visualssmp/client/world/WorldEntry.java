package norrevo.visualssmp.client.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import norrevo.visualssmp.client.effect.Colors;

/** One parsed world entry: a block entry, a sky entry, a world effect or a
 *  target. The original JSON is kept in {@link #raw}. */
public final class WorldEntry {
    public final String id;
    public final Kind kind;
    public final String label;
    public final JsonObject raw;

    /**
     * The value 0 means expired; WorldState drops such entries and never stores them.
     */
    int remaining; // ticks; <0 = forever, counted down by WorldState

    public enum Kind { BLOCK, SKY, EFFECT, TARGET }

    // ---- select ----
    public final String selectMode;     // blocks | zone | entities | type
    public final String dimension;      // "" = every world
    public final List<BlockPos> positions = new ArrayList<>();
    public final Set<Long> except = new HashSet<>();
    public final BlockPos from, to;     // nullable
    public final Block typeBlock;       // type-targets resolve by scanning, not by listing

    // ---- effect ----
    public final String effect;
    public final float strength;
    public final int color;
    public final String texture;
    public final String variant;        // defaults to portal
    public final BlockState replaceState; // null when no (non-air) block is given
    public final float speed;           // at least 0.05

    // ---- targeting ----
    public final String targetOn;       // player | entity | block
    public final String targetBy;       // all | name | uuid | type
    public final String targetValue;

    // ---- who sees the entry ----
    public final String viewersMode;    // all | self | only | except
    public final Set<String> viewers = new HashSet<>();

    // ---- aura ----
    public final float auraRadius;      // 0 = off
    public final String auraPost;       // post style name
    public final float auraStrength;
    public final boolean auraParticles;

    // ---- sky ----
    public final String skyType;
    public final boolean moving;        // mode "moving" instead of "static"
    /** Time-of-day filter, "any" by default. */
    public final String time;
    /** Anchor angle of the sky entry. */
    public final float anchorAngle;
    public final List<SkyObject> points = new ArrayList<>();

    // ---- clock (age comes from the wire JSON, time accrues locally) ----
    private final float age;
    private final long receivedNanos;

    public final float size;
    public final boolean darkAtNight;

    // ---- comet tail ----
    public final float tail;            // tail length (0 = no tail)
    public final float tailAngle;       // tail angle in degrees

    public record SkyPoint(float yaw, float pitch, int color, float size) {}

    private WorldEntry(String id, Kind kind, JsonObject o) {
        this.id = id;
        this.kind = kind;
        this.raw = o;
        this.label = str(o, "label", id);
        // remaining in SECONDS on the wire -> ticks what we count
        this.remaining = o.has("remaining") ? Math.round(num(o, "remaining", -1f) * 20f) : -1;
        // anything below -1 falls back to the forever sentinel
        if (this.remaining < -1) this.remaining = -1;
        // seconds already elapsed when the entry was received
        this.age = Math.max(0f, num(o, "age", 0f));
        // The arrival time is stamped at parse time, and time() counts local elapsed time from
        // here.
        this.receivedNanos = System.nanoTime();

        JsonObject target = obj(o, "target");
        this.targetOn = str(target, "on", "player");
        this.targetBy = str(target, "by", "all");
        this.targetValue = str(target, "value", "").trim();

        JsonObject viewersObj = obj(o, "viewers");
        this.viewersMode = str(viewersObj, "mode", "all");
        if (viewersObj.has("players") && viewersObj.get("players").isJsonArray()) {
            for (JsonElement e : viewersObj.getAsJsonArray("players")) {
                if (e.isJsonPrimitive()) viewers.add(e.getAsString().toLowerCase(Locale.ROOT));
            }
        }

        JsonObject aura = obj(o, "aura");
        // The aura radius is clamped to the range 0..50, where 0 turns the aura off.
        this.auraRadius = Math.max(0f, Math.min(50f, num(aura, "radius", 0f)));
        this.auraPost = str(aura, "post", "grayscale");
        this.auraStrength = clamp01(num(aura, "strength", 1f));
        // Particles default to on; a key that is missing or not a primitive counts as true.
        this.auraParticles = !aura.has("particles")
                || !aura.get("particles").isJsonPrimitive() || aura.get("particles").getAsBoolean();

        // targets build their select object from the target itself
        JsonObject select = kind == Kind.TARGET ? targetSelect(target) : obj(o, "select");
        this.selectMode = str(select, "mode", "blocks");
        // For targets, targetSelect always writes "world", defaulting to ""; that means every
        // world and bypasses the overworld fallback.
        this.dimension = str(select, "world", str(o, "world", "minecraft:overworld"));
        if (select.has("positions") && select.get("positions").isJsonArray()) {
            for (JsonElement e : select.getAsJsonArray("positions")) {
                BlockPos pos = pos(e);
                if (pos != null) positions.add(pos);
            }
        }
        if (select.has("except") && select.get("except").isJsonArray()) {
            for (JsonElement e : select.getAsJsonArray("except")) {
                BlockPos pos = pos(e);
                if (pos != null) except.add(pos.asLong());
            }
        }
        this.from = pos(select.get("from"));
        this.to = pos(select.get("to"));
        this.typeBlock = block(str(select, "block", ""));

        // Sky entries read their settings from "sky", all other kinds from "effect".
        JsonObject fx = obj(o, kind == Kind.SKY ? "sky" : "effect");
        this.effect = str(fx, "type", "");
        this.strength = clamp01(num(fx, "strength", 0.8f));
        this.color = Colors.parse(str(fx, "color", "#FF7A1A"), 0xFF7A1A);
        this.texture = str(fx, "texture", "");
        this.variant = str(fx, "variant", "portal");
        Block replace = block(str(fx, "block", ""));
        this.replaceState = replace != null ? replace.defaultBlockState() : null;
        this.speed = Math.max(0.05f, num(fx, "speed", 1f));

        this.skyType = effect;
        this.moving = "moving".equals(str(fx, "mode", "static"));
        this.time = str(fx, "time", "any");
        this.anchorAngle = num(fx, "anchor", 0f);
        this.size = Math.max(0.2f, num(fx, "size", 4f));
        // A non-boolean "dark" value throws here, and parse turns that into a dropped entry.
        this.darkAtNight = !fx.has("dark") || fx.get("dark").getAsBoolean();
        this.tail = Math.max(0f, num(fx, "tail", 8f));
        this.tailAngle = num(fx, "angle", 35f);
        SkyObject.Shape shape = switch (skyType) {
            case "image" -> SkyObject.Shape.IMAGE;
            case "comet" -> SkyObject.Shape.COMET;
            default -> SkyObject.Shape.DOT;
        };
        if (fx.has("points") && fx.get("points").isJsonArray()) {
            for (JsonElement e : fx.getAsJsonArray("points")) {
                if (e.isJsonObject()) points.add(SkyObject.fromJson(e.getAsJsonObject(), shape, texture));
            }
        }
        // image and comet entries without a point list become a single object built
        // from the effect itself
        if (shape != SkyObject.Shape.DOT && points.isEmpty()) {
            SkyObject solo = SkyObject.fromJson(fx, shape, texture);
            // A solo object takes the entry's clamped size unless the effect gives its own size.
            if (!fx.has("size")) solo.size = size;
            points.add(solo);
        }
    }

    public static WorldEntry parse(JsonObject o) {
        try {
            String id = str(o, "id", "");
            Kind kind = switch (str(o, "kind", "")) {
                case "block" -> Kind.BLOCK;
                case "sky" -> Kind.SKY;
                case "effect" -> Kind.EFFECT;
                case "target" -> Kind.TARGET;
                default -> null;
            };
            if (id.isEmpty() || kind == null) return null;
            return new WorldEntry(id, kind, o);
        } catch (RuntimeException bad) {
            // This also catches the getAsInt and getAsBoolean failures thrown during construction.
            return null; // one malformed entry must not kill the layer
        }
    }

    /** Seconds of the entry's age plus the time since it reached this client. */
    public float time() {
        // Nanos are converted to seconds; for example, an age of 10 received 2.5 s ago gives 12.5.
        return age + (System.nanoTime() - receivedNanos) / 1_000_000_000f;
    }

    public boolean dynamic() {
        for (SkyObject o : points) if (o.dynamic()) return true;
        return false;
    }

    /** The body to send this entry back as an update: its own JSON without
     *  id/remaining/age, with the current sky objects under "sky.points". */
    public JsonObject toUpdate() {
        // The copy is deep so that the removals and the rebuilt points leave raw unchanged.
        JsonObject c = raw.deepCopy();
        c.remove("id");
        c.remove("remaining");
        c.remove("age");
        JsonObject sky = c.has("sky") && c.get("sky").isJsonObject()
                ? c.getAsJsonObject("sky") : new JsonObject();
        JsonArray pts = new JsonArray();
        for (SkyObject p : points) pts.add(p.toJson());
        sky.add("points", pts);
        c.add("sky", sky);
        return c;
    }

    /** Remaining ticks; <0 = forever. */
    public int remainingTicks() { return remaining; }
    public boolean forever() { return remaining < 0; }

    /** The effect list as carried on the wire. */
    public JsonArray effects() {
        return raw.has("effects") && raw.get("effects").isJsonArray()
                ? raw.getAsJsonArray("effects") : new JsonArray();
    }

    /** Does this entry live in {@code dimensionId}? type-targets scan wherever they
     *  stand, so they always pass. */
    public boolean inDimension(String dimensionId) {
        // An empty dimension matches any world.
        return "type".equals(selectMode) || dimension.isEmpty() || dimension.equals(dimensionId);
    }

    /** Block entries and block targets. */
    public boolean onBlocks() {
        return kind == Kind.BLOCK || (kind == Kind.TARGET && "block".equals(targetOn));
    }

    /** Targets on players or entities. */
    public boolean onEntities() {
        return kind == Kind.TARGET && !"block".equals(targetOn);
    }

    /** Viewers mode checked against the local player name. */
    public boolean visibleTo(String player) {
        // Names are compared in lower case to match how the viewer list is stored; a null player
        // becomes "".
        String mine = player == null ? "" : player.toLowerCase(Locale.ROOT);
        return switch (viewersMode) {
            case "only" -> viewers.contains(mine);
            case "except" -> !viewers.contains(mine);
            default -> true;
        };
    }

    /** Builds a select object from a target's own world/pos/positions/type. */
    private static JsonObject targetSelect(JsonObject target) {
        JsonObject select = new JsonObject();
        select.addProperty("world", str(target, "world", ""));
        if ("block".equals(str(target, "on", ""))) {
            if ("type".equals(str(target, "by", ""))) {
                select.addProperty("mode", "type");
                select.addProperty("block", str(target, "value", ""));
            } else {
                select.addProperty("mode", "blocks");
                JsonArray positions = new JsonArray();
                // A single "pos" comes before the "positions" list.
                if (target.has("pos")) positions.add(target.get("pos"));
                if (target.has("positions") && target.get("positions").isJsonArray()) {
                    positions.addAll(target.getAsJsonArray("positions"));
                }
                select.add("positions", positions);
            }
        } else {
            select.addProperty("mode", "entities");
        }
        return select;
    }

    static BlockPos pos(JsonElement e) {
        // An element that is not an array, or has fewer than 3 items, gives null; any extra items
        // are ignored.
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() < 3) return null;
        JsonArray a = e.getAsJsonArray();
        return new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }

    static Block block(String id) {
        Identifier key = Identifier.tryParse(id == null ? "" : id.trim());
        // The null check on id comes after tryParse, which already received "" for a null id; the
        // blank check also skips registry lookups for empty ids.
        if (key == null || id.isBlank()) return null;
        Block b = BuiltInRegistries.BLOCK.getValue(key);
        return b.defaultBlockState().isAir() ? null : b; // unregistered ids resolve to air
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }

    static float num(JsonObject o, String key, float fallback) {
        try {
            // A value that cannot be read as a float (an object, array or bad string) gives the
            // fallback instead of throwing.
            return o.has(key) ? o.get(key).getAsFloat() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
